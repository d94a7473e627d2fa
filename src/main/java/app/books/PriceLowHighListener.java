/*
 * Applies a price-ascending sort. It closes the sheet, sets the sort fields, clears the counters
 * and the list, and reloads from page 1 in the new order.
 */
package app.books;

import android.view.View;

/** Sorts donation catalogue by price ascending (low → high). */
public final class PriceLowHighListener implements View.OnClickListener {

    public final DonationCatalogueFragment fragment;

    public PriceLowHighListener(DonationCatalogueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.sortMenu.dismiss();
        fragment.sortBy   = "harga";
        // Any sortType other than "-" makes loadCatalogue send both sorttype and sortby.
        fragment.sortType = "asc";
        fragment.page     = 1;
        fragment.total    = 0;
        fragment.loaded   = 0;

        fragment.items.clear();
        fragment.adapter.notifyDataSetChanged();
        fragment.loadCatalogue();
    }
}
