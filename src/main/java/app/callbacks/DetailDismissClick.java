/*
 * Closes the review dialog on the book detail screen, clearing the review text first so a reopened
 * dialog starts empty.
 */
package app.callbacks;

import android.view.View;
import android.widget.EditText;

import id.weldelin.kbk1911494.main.DetailBook;

public final class DetailDismissClick implements View.OnClickListener {
    public final DetailBook book;
    public final EditText text;

    @Override
    public void onClick(View view) {
        this.text.setText("");
        this.book.reviewDialog.dismiss();
    }

    public DetailDismissClick(DetailBook detailBook, EditText editText) {
        this.book = detailBook;
        this.text = editText;
    }
}
