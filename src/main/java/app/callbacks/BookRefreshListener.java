/*
 * Handles a swipe-to-refresh on the book detail screen by stopping the spinner at once and
 * reloading the book detail.
 */
package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.weldelin.kbk1911494.main.DetailBook;

public final class BookRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final DetailBook book;
    public BookRefreshListener(DetailBook book) {
        this.book = book;
    }
    @Override
    public final void onRefresh() {
        this.book.refreshLayout.setRefreshing(false);
        this.book.loadBookDetail();
    }
}
