package app.callbacks;

import android.util.Log;
import android.view.View;

import id.weldelin.kbk1911494.main.DetailBook;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

/**
 * Handles the review-count reply that decides whether the review entry is offered.
 */
public final class DetailBookCountResponse implements AppStorageHelper.ResponseListener {
    public final DetailBook book;

    public DetailBookCountResponse(DetailBook detailBook) {
        this.book = detailBook;
    }

    @Override
    public final void onError(JSONObject response) {
    }

    @Override
    public final void onSuccess(JSONObject response) {
        try {
            // Loads the review preview before parsing, so it runs even if the reply is malformed.
            DetailBook.loadReviewPreview(this.book);
            if (response.getInt("code") == 200) {
                Log.d("[BOOKAPP]", response.toString());
                // A count of 0 means no review yet, so the entry and "see all" views are shown.
                if (response.getInt("count") == 0) {
                    this.book.reviewContainer.setVisibility(View.VISIBLE);
                    this.book.seeAllReviewView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
