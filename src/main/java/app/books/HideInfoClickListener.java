/*
 * Hides the info container of a BookshelfFragment when a click is received, leaving its other
 * views as they are.
 */
package app.books;

import android.view.View;

public final class HideInfoClickListener implements View.OnClickListener {
   public final BookshelfFragment homeFragment;

   public HideInfoClickListener(BookshelfFragment homeFragment) {
      this.homeFragment = homeFragment;
   }

   @Override
   public final void onClick(View v) {
      this.homeFragment.infoContainer.setVisibility(View.GONE);
   }
}
