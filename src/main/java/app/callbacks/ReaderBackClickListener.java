/*
 * Back button handler for Reader: a borrowed book goes through Reader.returnBook, otherwise the
 * reader simply finishes.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.main.Reader;

public final class ReaderBackClickListener implements View.OnClickListener {
	public final Reader reader;

	public ReaderBackClickListener(Reader reader) {
		this.reader = reader;
	}

	@Override
	public final void onClick(View view) {
		Reader reader = this.reader;

		if (reader.borrowed) {
			Reader.returnBook(reader);
		} else {
			reader.finish();
		}
	}
}
