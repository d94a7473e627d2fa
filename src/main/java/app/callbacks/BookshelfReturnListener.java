package app.callbacks;

import android.view.View;

import app.books.BookshelfFragment.BookAdapter.ReturnListener;

import id.weldelin.kbk1911494.main.SubBookshelf;

import okhttp3.FormBody;

import app.adapters.LogUtil;

/**
 * Starts a return request for the bookshelf item at the tapped adapter position.
 */
public final class BookshelfReturnListener implements ReturnListener {
	public final SubBookshelf bookshelf;

	public BookshelfReturnListener(SubBookshelf bookshelf) {
		this.bookshelf = bookshelf;
	}

	@Override
	public final void onReturn(int adapterPosition) {
		SubBookshelf bookshelf = this.bookshelf;

		try {
			// Throws if the position is outside items; the catch below only logs it, so nothing is
			// sent.
			String idPinjam = bookshelf.items.get(adapterPosition).get("id_pinjam");

			// A missing id_pinjam stops the request here, before the progress view is shown.
			// Form field name and value are percent-encoded before building the body.
			FormBody body = new FormBody.Builder().add("id_pinjam", idPinjam).build();

			// Swaps the list for the progress view until the response handler updates the screen.
			bookshelf.swipeRefresh.setVisibility(View.GONE);
			bookshelf.progressLayout.setVisibility(View.VISIBLE);

			bookshelf.utils.postJson("https://books.example/api/wl/returnPinjam",
					body, new SubBookshelfResponseHandler(bookshelf), null);
		} catch (Exception e) {
			LogUtil.logError(e, "[LIBRARY]");
		}
	}
}
