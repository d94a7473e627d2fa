/*
 * Swipe-to-refresh handler that stops the spinner, empties the shelf list, resets to page 1 and
 * loads the bookshelf again.
 */
package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.weldelin.kbk1911494.main.SubBookshelf;

public final class SubBookshelfRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	public final SubBookshelf bookshelf;

	public SubBookshelfRefreshListener(SubBookshelf bookshelf) {
		this.bookshelf = bookshelf;
	}

	@Override
	public final void onRefresh() {
		this.bookshelf.swipeRefresh.setRefreshing(false);
		this.bookshelf.items.clear();
		// The adapter is notified right after clearing, before any new rows arrive.
		this.bookshelf.adapter.notifyDataSetChanged();
		this.bookshelf.page = 1;
		this.bookshelf.loadBookshelf();
	}
}
