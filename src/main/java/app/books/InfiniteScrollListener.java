/*
 * Drives paging and the sort button for the catalogue list. When the base scroll listener calls
 * onLoadMore, it advances the fragment's page and loads it; scroll events hide the floating button
 * until scrolling stops.
 */
package app.books;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.scroll.EndlessScrollListener;

// Infinite scroll listener
public final class InfiniteScrollListener extends EndlessScrollListener {

    public final DonationCatalogueFragment fragment;

    public InfiniteScrollListener(DonationCatalogueFragment fragment, int pageLimit, LinearLayoutManager layoutManager) {
        super(pageLimit, layoutManager);
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        // Both checks are needed: loaded < total stops at the end of the data, and the loading
        // flag blocks a second request while one is running.
        if (fragment.loaded < fragment.total && !fragment.loading) {
            fragment.page++;
            fragment.loadCatalogue();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A downward scroll always hides the button, and an upward scroll hides it if it is shown;
        // onScrollStateChanged brings it back when the list goes idle.
        if (dy > 0) {
            fragment.fab.hide();
        } else if (dy < 0 && fragment.fab.isShown()) {
            fragment.fab.hide();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            fragment.fab.show();
        }
    }
}
