/*
 * Ties the Categories screen's endless-scroll list to that screen's filter button. The button
 * hides while the list scrolls and shows again once scrolling stops.
 */
package app.callbacks;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import id.weldelin.kbk1911494.main.Categories;

import app.scroll.EndlessScrollListener;

public final class CategoriesScrollListener extends EndlessScrollListener {
    public final Categories categories;

    @Override
    public final void onLoadMore() {
    }

    public CategoriesScrollListener(Categories categories, int visibleThreshold, LinearLayoutManager linearLayoutManager) {
        super(visibleThreshold, linearLayoutManager);
        this.categories = categories;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            this.categories.filterButton.show();
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A downward scroll (dy > 0) always hides the button. An upward scroll hides it only if it
        // is shown, so dy = -5 with the button already hidden does nothing.
        if (dy > 0 || (dy < 0 && this.categories.filterButton.isShown())) {
            this.categories.filterButton.hide();
        }
    }
}
