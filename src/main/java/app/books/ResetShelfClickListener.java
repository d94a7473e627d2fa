/*
 * Reloads the bookshelf from its first page when clicked, clearing the current books and notifying
 * the adapter before loadShelf runs.
 */
package app.books;

import android.view.View;

public final class ResetShelfClickListener implements View.OnClickListener {
   public final BookshelfFragment homeFragment;

   public ResetShelfClickListener(BookshelfFragment homeFragment) {
      this.homeFragment = homeFragment;
   }

   @Override
   public final void onClick(View v) {
      this.homeFragment.currentPage = 1;
      this.homeFragment.bookItems.clear();
      this.homeFragment.adapter.notifyDataSetChanged();
      this.homeFragment.loadShelf();
   }
}
