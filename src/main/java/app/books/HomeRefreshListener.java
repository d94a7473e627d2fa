/*
 * Handles a pull-to-refresh on the home screen by clearing the shown items, stopping the spinner,
 * forgetting pinned items and calling loadHome again.
 */
package app.books;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class HomeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
   public final HomeFragment homeFragment;

   public HomeRefreshListener(HomeFragment homeFragment) {
      this.homeFragment = homeFragment;
   }

   @Override
   public final void onRefresh() {
      // The adapter is told at once so the cleared list is not drawn while the new data loads; it
      // can be null before the first successful load.
      this.homeFragment.items.clear();
      if (this.homeFragment.adapter != null) {
         this.homeFragment.adapter.notifyDataSetChanged();
      }

      this.homeFragment.swipeRefreshLayout.setRefreshing(false);
      this.homeFragment.hasPinnedItem = false;
      this.homeFragment.loadHome();
   }
}
