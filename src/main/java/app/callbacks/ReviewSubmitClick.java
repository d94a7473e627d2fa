/*
 * Submits a book review typed in the review dialog. Only text that passes validation closes the
 * dialog and hides the review entry area. It then shows a progress dialog and posts the book id
 * and text to the ulasanBukuAdd path, with ReviewSubmitCallback handling the reply.
 */
package app.callbacks;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;

import app.dialog.ProgressDialog;
import okhttp3.FormBody;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.DetailBook;

public final class ReviewSubmitClick implements View.OnClickListener {
    public final DetailBook book;
    public final EditText text;

    public ReviewSubmitClick(DetailBook detailBook, EditText editText) {
        this.book = detailBook;
        this.text = editText;
    }

    @Override
    public final void onClick(View view) {
        AwesomeValidation awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The pattern requires at least 20 characters, so a 19-character review fails validation
        // and nothing is sent.
        awesomeValidation.addValidation(this.text, "^.{20,}$", this.book.getString(R.string.validate_review_text));
        if (awesomeValidation.validate()) {
            this.book.reviewDialog.dismiss();
            DetailBook detailBook = this.book;
            String reviewText = this.text.getText().toString();
            // The review entry is hidden before sending, and the success handler
            // rechecks eligibility.
            detailBook.reviewContainer.setVisibility(View.GONE);
            ProgressDialog progressDialog = new ProgressDialog(detailBook.context);
            progressDialog.setTitle(detailBook.getString(R.string.please_wait));
            AlertDialog progressAlert = progressDialog.create();
            // The progress dialog is handed to postJson along with the request.
            progressAlert.show();
            FormBody.Builder postParams = new FormBody.Builder();
            postParams.add("id_konten", detailBook.bookId);
            postParams.add("ulasan", reviewText);
            FormBody body = postParams.build();
            detailBook.apiClient.postJson("https://books.example/api/wl/ulasanBukuAdd", body, new ReviewSubmitCallback(detailBook), progressAlert);
        }
    }
}
