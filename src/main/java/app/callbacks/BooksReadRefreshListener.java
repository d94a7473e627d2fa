/*
 * Swipe-to-refresh for BooksRead: clears the list, resets the paging state and loads page 1 again.
 */
package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.weldelin.kbk1911494.main.BooksRead;

public final class BooksReadRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

  public final BooksRead read;

  @Override
  public void onRefresh() {
    try {
      read.swipeRefresh.setRefreshing(false);
      // page, count and loaded are the same counters that the scroll listener's paging check
      // reads.
      read.items.clear();
      read.page = 1;
      read.count = 0;
      read.loaded = 0;
      read.loadBooks();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public BooksReadRefreshListener(BooksRead booksRead) {
    this.read = booksRead;
  }
}
