/*
 * Click handler that starts the SubBookshelf list over: page 1, empty items, adapter notified,
 * then loadBookshelf.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.main.SubBookshelf;

public final class SubBookshelfResetListener implements View.OnClickListener {
	public final SubBookshelf bookshelf;

	public SubBookshelfResetListener(SubBookshelf bookshelf) {
		this.bookshelf = bookshelf;
	}

	@Override
	public final void onClick(View view) {
		SubBookshelf bookshelf = this.bookshelf;

		// The same reset as the swipe refresh, but the refresh spinner is left alone.
		bookshelf.page = 1;
		this.bookshelf.items.clear();
		this.bookshelf.adapter.notifyDataSetChanged();
		this.bookshelf.loadBookshelf();
	}
}
