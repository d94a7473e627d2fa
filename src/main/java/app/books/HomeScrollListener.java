/*
 * Watches scrolling of the home RecyclerView and turns pull-to-refresh on or off depending on
 * whether the first row is fully in view.
 */
package app.books;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class HomeScrollListener extends RecyclerView.OnScrollListener {
   public final HomeFragment homeFragment;

   public HomeScrollListener(HomeFragment homeFragment) {
      this.homeFragment = homeFragment;
   }

   @Override
   public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
   }

   @Override
   public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
      // LinearLayoutManager returns -1 when no row is fully visible, so refresh is then disabled
      // as well.
      int topRowVerticalPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
      // Pull-to-refresh is only allowed while the list is scrolled to the top.
      this.homeFragment.swipeRefreshLayout.setEnabled(topRowVerticalPosition == 0);
   }
}
