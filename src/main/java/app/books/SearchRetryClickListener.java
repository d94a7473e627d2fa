/*
 * Retry button for SearchFragment's warning view, restarting the search from an empty list and the
 * first page.
 */
package app.books;

import android.view.View;

public final class SearchRetryClickListener implements View.OnClickListener {

    public final SearchFragment owner;

    public SearchRetryClickListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Resets paging and the list, hides the warning and fetches the first page again.
        owner.results.clear();
        owner.page = 1;
        owner.totalRows = 0;
        owner.loadedCount = 0;

        // Only the adapter for the current mode is notified: genericAdapter for GENERIC,
        // searchAdapter otherwise, and neither while null.
        if (owner.mode.equals("GENERIC")) {
            if (owner.genericAdapter != null) owner.genericAdapter.notifyDataSetChanged();
        } else if (owner.searchAdapter != null) {
            owner.searchAdapter.notifyDataSetChanged();
        }
        owner.warningLayout.setVisibility(View.GONE);
        owner.fetchResults();
    }
}
