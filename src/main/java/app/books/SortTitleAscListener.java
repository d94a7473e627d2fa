/*
 * Applies a title A-to-Z sort. It closes the sheet, sets sortBy and sortType, zeroes page state
 * and the list, and reloads from page 1.
 */
package app.books;

import android.view.View;

/** Sorts donation catalogue by title ascending (A → Z). */
public final class SortTitleAscListener implements View.OnClickListener {

    public final DonationCatalogueFragment fragment;

    public SortTitleAscListener(DonationCatalogueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.sortMenu.dismiss();
        // Any sortType other than "-" makes loadCatalogue send both sorttype and sortby.
        fragment.sortBy   = "judul";
        fragment.sortType = "asc";
        fragment.page     = 1;
        fragment.total    = 0;
        fragment.loaded   = 0;

        fragment.items.clear();
        fragment.adapter.notifyDataSetChanged();
        fragment.loadCatalogue();
    }
}
