/*
 * Resets the fragment's paging counters and empties the shared item list, so no old rows remain
 * and loadCatalogue takes its page-1 path.
 */
package app.books;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Pull-to-refresh listener for the donation catalogue. Reloads from page 1. */
public final class CatalogueRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final DonationCatalogueFragment fragment;

    public CatalogueRefreshListener(DonationCatalogueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // The pull spinner is stopped at once, because loadCatalogue shows its own full-screen
        // progress layout for page 1.
        fragment.swipeRefresh.setRefreshing(false);
        fragment.page   = 1;
        fragment.total  = 0;
        fragment.loaded = 0;

        fragment.items.clear();
        fragment.adapter.notifyDataSetChanged();
        fragment.loadCatalogue();
    }
}
