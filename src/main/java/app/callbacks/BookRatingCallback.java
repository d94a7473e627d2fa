/*
 * Applies a rating reply to the book detail screen. onSuccess first runs
 * DetailBook.checkReviewEligibility. On code 200 it then writes "rate" into rateView and uses
 * "total" and "baca" to decide whether ratingContainer shows. onError shows an authentication
 * error and broadcasts BROADCAST_LOGOUT.
 */
package app.callbacks;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.DetailBook;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import app.adapters.LogUtil;

import org.json.JSONObject;

public final class BookRatingCallback implements AppStorageHelper.ResponseListener {
    public final DetailBook book;
    public BookRatingCallback(DetailBook book) {
        this.book = book;
    }
    @Override
    public final void onSuccess(final JSONObject response) {
        try {
            // Runs before the response is parsed, so it happens for every code and even when
            // parsing later throws.
            DetailBook.checkReviewEligibility(this.book);
            int code = response.getInt("code");
            if (code == 200) {
                int rate = response.getInt("rate");
                this.book.rateView.setText(String.valueOf(rate));
                int total = response.getInt("total");
                // The container is shown only when total is 0 and baca is above 0. For example,
                // total 0 with baca 3 shows it, and total 0 with baca 0 leaves visibility
                // unchanged. Any nonzero total hides it.
                if(total == 0) {
                    int read = response.getInt("baca");
                    if(read > 0) {
                        this.book.ratingContainer.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    this.book.ratingContainer.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e) {
            LogUtil.logError(e, "[READLIB]");
        }
    }
    @Override
    public final void onError(final JSONObject response) {
        Snackbar.make(this.book.refreshLayout,this.book.getString(R.string.error_authentication),Snackbar.LENGTH_SHORT).show();
        LocalBroadcastManager.getInstance(this.book.context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }
}
