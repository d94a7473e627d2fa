/*
 * Positive answer of the Reader exit dialog. In read mode it marks the document closed, swaps the
 * reader for a returning-book progress message and posts the content id, read id and current page
 * to the book return endpoint. Outside read mode it finishes the reader, and the negative answer
 * does nothing.
 */
package app.callbacks;

import android.view.View;

import app.dialog.CustomDialog.CustomDialogListener;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Reader;

import okhttp3.FormBody;

public final class ReaderExitListener implements CustomDialogListener {
	public final Reader reader;

	public ReaderExitListener(Reader reader) {
		this.reader = reader;
	}

	@Override
	public final void onPositiveClick() {
		Reader reader = this.reader;

		if (reader.readMode) {
			reader.documentOpened = false;
			reader.progressLayout.setVisibility(View.VISIBLE);
			reader.readerContainer.setVisibility(View.GONE);
			reader.progressText.setText(reader.getString(R.string.returning_book));
			FormBody.Builder apiRequestBuilder = new FormBody.Builder();

			apiRequestBuilder.add("id_konten", reader.contentId);
			apiRequestBuilder.add("id_baca", reader.readId);
			// The page index is sent as text, so page index 12 becomes "12".
			apiRequestBuilder.add("page_index", String.valueOf(reader.readerView.getPageIdx()));
			FormBody body = apiRequestBuilder.build();

			reader.apiClient.postJson("https://books.example/api/wl/bookReturn",
					body, new ReaderReturnResponseHandler(reader), null);
		} else {
			reader.finish();
		}
	}

	@Override
	public final void onNegativeClick() {

	}
}
