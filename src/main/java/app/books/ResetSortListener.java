package app.books;

import android.view.View;

public final class ResetSortListener implements View.OnClickListener {

    public final SearchFragment owner;

    public ResetSortListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Resets paging and the list without fetching, so the list stays empty until another load.
        owner.results.clear();
        owner.page = 1;
        owner.totalRows = 0;
        owner.loadedCount = 0;

        // Only the adapter for the current mode is notified, and only if it exists.
        if (owner.mode.equals("GENERIC")) {
            if (owner.genericAdapter != null) owner.genericAdapter.notifyDataSetChanged();
        } else if (owner.searchAdapter != null) {
            owner.searchAdapter.notifyDataSetChanged();
        }
    }
}
