/*
 * Handles a pull-to-refresh on the bookshelf by clearing its books, resetting paging to page 1 and
 * loading the shelf again.
 */
package app.books;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class ShelfRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
   public final BookshelfFragment fragment;

   public ShelfRefreshListener(BookshelfFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onRefresh() {
      this.fragment.swipeRefreshLayout.setRefreshing(false);
      this.fragment.bookItems.clear();
      // The adapter is notified before the reload, so no stale rows stay on screen while page 1
      // loads.
      this.fragment.adapter.notifyDataSetChanged();
      this.fragment.currentPage = 1;
      this.fragment.loadShelf();
   }
}
