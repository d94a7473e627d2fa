package app.callbacks;

import android.view.View;

import app.books.BookshelfFragment.BookAdapter.ReturnListener;

import id.weldelin.kbk1911494.main.SubBookshelf;

import java.util.ArrayList;
import java.util.Objects;

import http.FormBody;
import http.UrlEncoder;

import checks.Preconditions;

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
		int returnDatePos = SubBookshelf.DEFAULT_CODE;
		Objects.requireNonNull(bookshelf);

		try {
			// Throws if the position is outside items; the catch below only logs it, so nothing is
			// sent.
			String idPinjam = bookshelf.items.get(adapterPosition).get("id_pinjam");
			ArrayList<String> encodedNames = new ArrayList<>();
			ArrayList<String> encodedValues = new ArrayList<>();

			// A missing id_pinjam stops the request here, before the progress view is shown.
			Preconditions.checkNotNull(idPinjam, "value");
			// Form field name and value are percent-encoded before building the body.
			encodedNames.add(UrlEncoder.EncodeOptions.canonicalize("id_pinjam", 0,
					0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false,
					true, false, null, 91));
			encodedValues.add(UrlEncoder.EncodeOptions.canonicalize(idPinjam, 0,
					0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false,
					true, false, null, 91));
			FormBody body = new FormBody(encodedNames, encodedValues);

			// Swaps the list for the progress view until the response handler updates the screen.
			bookshelf.swipeRefresh.setVisibility(View.GONE);
			bookshelf.progressLayout.setVisibility(View.VISIBLE);

			bookshelf.utils.postJson("https://books.example/api/wl/returnPinjam",
					body, new SubBookshelfResponseHandler(bookshelf), null);
		} catch (Exception e) {
			LogUtil.logException(e, "[LIBRARY]");
		}
	}
}
