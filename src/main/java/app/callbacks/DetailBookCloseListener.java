/*
 * Click handler that closes the DetailBook screen by finishing it, whichever view was clicked.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.main.DetailBook;

public final class DetailBookCloseListener implements View.OnClickListener {
	public final DetailBook book;

	public DetailBookCloseListener(DetailBook book) {
		this.book = book;
	}

	@Override
	public final void onClick(View view) {
		book.finish();
	}
}
