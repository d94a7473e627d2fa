/*
 * Sorts the shared category list by its nama_kategori key in ascending order when clicked,
 * refreshes the category adapter, then closes the sort sheet; any exception is only printed.
 */
package id.weldelin.kbk1911494.main;

import android.view.View;

import java.util.Collections;

import app.download.support.MapKeyComparator;

public final class CategorySortAscListener implements View.OnClickListener {
    public final Categories categories;

    public CategorySortAscListener(Categories categories) {
        this.categories = categories;
    }

    @Override
    public void onClick(View v) {
        try {
            // An empty list skips the sort and the adapter refresh, but the sheet is still
            // dismissed.
            if (categories.categoryItems.size() > 0) {
                Collections.sort(categories.categoryItems, new MapKeyComparator("nama_kategori", "asc"));
                categories.categoryAdapter.notifyDataSetChanged();
            }
            categories.sortSheet.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
