/*
 * Re-sorts the donation catalogue by judul in descending order. Paging restarts at page 1 with an
 * emptied list before loadCatalogue runs.
 */
package app.books;

import android.view.View;

public final class SortTitleDescListener implements View.OnClickListener {

    public final DonationCatalogueFragment owner;

    public SortTitleDescListener(DonationCatalogueFragment o) {
        owner = o;
    }

    @Override
    public void onClick(View view) {
        owner.sortMenu.dismiss();
        owner.sortBy = "judul";
        owner.sortType = "desc";
        owner.page = 1;
        owner.total = 0;
        owner.loaded = 0;
        owner.items.clear();
        owner.adapter.notifyDataSetChanged();
        owner.loadCatalogue();
    }
}
