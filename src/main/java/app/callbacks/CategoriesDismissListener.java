/*
 * Click handler that dismisses the sortSheet held by a Categories screen.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.main.Categories;

public final class CategoriesDismissListener implements View.OnClickListener {

  public final Categories categories;

  @Override
  public void onClick(View v) {

    categories.sortSheet.dismiss();
  }

  public CategoriesDismissListener(Categories c) {
    this.categories = c;
  }
}
