/*
 * Applies a price-descending sort. It closes the sheet, sets sortBy and sortType, resets paging
 * and empties the list, so loadCatalogue starts again from page 1 in the new order.
 */
package app.books;

import android.view.View;

/** Sorts donation catalogue by price descending (high → low). */
public final class PriceHighLowListener implements View.OnClickListener {

    public final DonationCatalogueFragment fragment;

    public PriceHighLowListener(DonationCatalogueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.sortMenu.dismiss();
        fragment.sortBy   = "harga";
        // Any sortType other than "-" makes loadCatalogue send both sorttype and sortby.
        fragment.sortType = "desc";
        fragment.page     = 1;
        fragment.total    = 0;
        fragment.loaded   = 0;

        fragment.items.clear();
        fragment.adapter.notifyDataSetChanged();
        fragment.loadCatalogue();
    }
}
