/*
 * Dismisses a BookshelfFragment's warning when clicked by showing its swipe-refresh list again and
 * hiding the warning layout.
 */
package app.books;

import android.view.View;

public final class HideWarningClickListener implements View.OnClickListener {
   public final BookshelfFragment homeFragment;

   public HideWarningClickListener(BookshelfFragment homeFragment) {
      this.homeFragment = homeFragment;
   }

   @Override
   public final void onClick(View v) {
      this.homeFragment.swipeRefreshLayout.setVisibility(View.VISIBLE);
      this.homeFragment.warningLayout.setVisibility(View.GONE);
   }
}
