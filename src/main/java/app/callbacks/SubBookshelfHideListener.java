/*
 * Hides the sub-bookshelf info container when the view is clicked.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.main.SubBookshelf;

public final class SubBookshelfHideListener implements View.OnClickListener {
    public final SubBookshelf bookshelf;
    public SubBookshelfHideListener(SubBookshelf bookshelf) {
        this.bookshelf = bookshelf;
    }
    @Override
    public final void onClick(View v) {
        this.bookshelf.infoContainer.setVisibility(View.GONE);
    }
}
