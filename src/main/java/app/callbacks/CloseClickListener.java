/*
 * Closes the book detail screen when the view is clicked, by finishing the DetailBook activity.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.main.DetailBook;

public final class CloseClickListener implements View.OnClickListener {
    public final DetailBook book;
    public CloseClickListener(DetailBook book) {
        this.book = book;
    }
    @Override
    public final void onClick(View v) {
        this.book.finish();
    }
}
