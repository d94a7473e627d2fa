/*
 * Checks MapKeyComparator on lists of single-entry maps. items builds one map per value under a
 * key, the list is sorted in "asc" and then in "desc" mode, and values reads the key back in list
 * order.
 */
package id.weldelin.kbk1911494;

import static org.junit.Assert.assertEquals;

import app.download.support.MapKeyComparator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;

/** The sort rule the category and publisher lists rest on. */
public class SortRulesTest {

    private static List<HashMap<String, String>> items(String key, String... values) {
        List<HashMap<String, String>> list = new ArrayList<>();
        for (String v : values) {
            HashMap<String, String> m = new HashMap<>();
            m.put(key, v);
            list.add(m);
        }
        return list;
    }

    private static List<String> values(List<HashMap<String, String>> list, String key) {
        List<String> out = new ArrayList<>();
        for (HashMap<String, String> m : list) out.add(m.get(key));
        return out;
    }

    @Test
    public void mapKeyComparatorSortsAscendingAndDescending() {
        List<HashMap<String, String>> list = items("judul", "Bumi", "Air", "Cahaya");
        Collections.sort(list, new MapKeyComparator("judul", "asc"));
        assertEquals(Arrays.asList("Air", "Bumi", "Cahaya"), values(list, "judul"));
        // The second sort starts from the ascending result, so getting the reverse order proves
        // that "desc" sorts rather than leaving the order as it was.
        Collections.sort(list, new MapKeyComparator("judul", "desc"));
        assertEquals(Arrays.asList("Cahaya", "Bumi", "Air"), values(list, "judul"));
    }
}
