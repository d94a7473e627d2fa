/*
 * Pull-to-refresh for SearchFragment. It stops the spinner, empties results and notifies the
 * adapter for the current mode, then resets the row counts and page and fetches again.
 */
package app.books;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class SearchRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final SearchFragment owner;

    public SearchRefreshListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        owner.results.clear();
        owner.swipeRefresh.setRefreshing(false);

        // GENERIC mode uses genericAdapter and every other mode uses searchAdapter; each one is
        // skipped while it is still null.
        if (owner.mode.equals("GENERIC")) {
            if (owner.genericAdapter != null) owner.genericAdapter.notifyDataSetChanged();
        } else if (owner.searchAdapter != null) {
            owner.searchAdapter.notifyDataSetChanged();
        }

        owner.totalRows = 0;
        owner.loadedCount = 0;
        owner.page = 1;
        owner.fetchResults();
    }
}
