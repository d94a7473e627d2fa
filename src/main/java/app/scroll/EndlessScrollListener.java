package app.scroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the lists' scroll listeners: asks for the next page once the last visible row comes
 * within visibleThreshold rows of the end. Subclasses decide whether a page is left to load.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public final int visibleThreshold;
    public final LinearLayoutManager layoutManager;

    public EndlessScrollListener(int visibleThreshold, LinearLayoutManager layoutManager) {
        this.visibleThreshold = visibleThreshold;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only downward scrolls count. With a threshold of 5 and 50 items, the call fires once row
        // 45 is the last visible one. It fires again on every later scroll event inside that
        // range, so onLoadMore must ignore calls while a page is loading.
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() + visibleThreshold >= layoutManager.getItemCount()) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
