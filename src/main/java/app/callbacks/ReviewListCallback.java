/*
 * Fills the book detail review list from the server reply. On code 200 with a positive total, the
 * "data" array goes into book.reviews through jsonArrayToMaps and the adapter is notified. A total
 * of 0 or less hides the see-all view.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.main.DetailBook;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class ReviewListCallback implements AppStorageHelper.ResponseListener {
    public final DetailBook book;
    public ReviewListCallback(DetailBook book) {
        this.book = book;
    }
    @Override
    public final void onSuccess(final JSONObject response) {
        try {
            int code = response.getInt("code");
            if (code == 200) {
                int total = response.getInt("total");
                if(total > 0) {
                    this.book.apiClient.jsonArrayToMaps(this.book.reviews,response.getJSONArray("data"));
                    this.book.reviewAdapter.notifyDataSetChanged();
                }
                else {
                    this.book.seeAllReviewView.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Failures do nothing, leaving the review list as it was.
     */
    @Override
    public final void onError(final JSONObject response) {
    }
}
