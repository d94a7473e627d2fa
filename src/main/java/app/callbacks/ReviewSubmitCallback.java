/*
 * Handles the reply to a review submission from the book detail screen. A code of 200 calls
 * DetailBook.checkReviewEligibility for the screen; other codes change nothing, and a malformed
 * reply only prints a stack trace.
 */
package app.callbacks;

import id.weldelin.kbk1911494.main.DetailBook;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class ReviewSubmitCallback implements AppStorageHelper.ResponseListener {
    public final DetailBook book;

    public ReviewSubmitCallback(DetailBook detailBook) {
        this.book = detailBook;
    }

    @Override
    public final void onError(JSONObject response) {
    }

    @Override
    public final void onSuccess(JSONObject response) {
        try {
            if (response.getInt("code") == 200) {
                DetailBook.checkReviewEligibility(this.book);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
