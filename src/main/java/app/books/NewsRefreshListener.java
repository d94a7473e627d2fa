/*
 * Handles a pull-to-refresh on the news screen by clearing its items, going back to page 1 and
 * loading again.
 */
package app.books;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class NewsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
   public final NewsFragment fragment;

   public NewsRefreshListener(NewsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onRefresh() {
      // The spinner is stopped at once; loadNews handles its own loading display.
      this.fragment.swipeRefreshLayout.setRefreshing(false);
      this.fragment.newsItems.clear();
      this.fragment.currentPage = 1;
      this.fragment.loadNews();
   }
}
