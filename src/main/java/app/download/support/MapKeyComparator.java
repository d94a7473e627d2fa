/*
 * Orders HashMaps by the String stored under one key, ascending when order is "asc" and descending
 * for any other value.
 */
package app.download.support;

import java.util.Comparator;
import java.util.HashMap;

public final class MapKeyComparator implements Comparator
{
    public final String key;

    public final String order;

    public MapKeyComparator(String key, String order)
    {
        this.key = key;
        this.order = order;
    }

    public final int compare(Object first, Object second)
    {
        HashMap firstMap = (HashMap) first;
        HashMap secondMap = (HashMap) second;
        int result;
        if (this.order.equals("asc"))
        {
            // Both maps must hold a String under key, since a null on either side throws; "apple"
            // against "banana" gives a negative result here.
            result = ((String) firstMap.get(this.key)).compareTo((String) secondMap.get(this.key));
        }
        else
        {
            String firstValue = (String) firstMap.get(this.key);
            // Arguments are swapped rather than the result negated, which reverses the order.
            result = ((String) secondMap.get(this.key)).compareTo(firstValue);
        }

        return result;
    }
}
