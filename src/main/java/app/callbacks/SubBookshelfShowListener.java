/*
 * On click, shows the sub-bookshelf swipe-refresh content and hides the warning layout, switching
 * back from the warning view.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.main.SubBookshelf;

public final class SubBookshelfShowListener implements View.OnClickListener {
    public final SubBookshelf bookshelf;
    public SubBookshelfShowListener(SubBookshelf bookshelf) {
        this.bookshelf = bookshelf;
    }
    @Override
    public final void onClick(View v) {
        this.bookshelf.swipeRefresh.setVisibility(View.VISIBLE);
        this.bookshelf.warningLayout.setVisibility(View.GONE);
    }
}
