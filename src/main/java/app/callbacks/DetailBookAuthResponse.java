/*
 * Handles the reply to an authentication check made from the book detail screen. A code of 200
 * goes on to load the book's details, and any other code shows the server's "msg" in the warning
 * area. An error reply shows an authentication error and broadcasts a logout.
 */
package app.callbacks;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.adapters.LogUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.DetailBook;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class DetailBookAuthResponse implements AppStorageHelper.ResponseListener {
    public final DetailBook book;

    public DetailBookAuthResponse(DetailBook detailBook) {
        this.book = detailBook;
    }

    @Override
    public final void onError(JSONObject response) {
        Snackbar.make(this.book.refreshLayout, this.book.getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
        // The logout goes through LocalBroadcastManager, so only receivers registered within this
        // app's process get it.
        LocalBroadcastManager.getInstance(this.book.context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }

    @Override
    public final void onSuccess(JSONObject response) {
        try {
            if (response.getInt("code") == 200) {
                this.book.loadBookDetail();
                return;
            }
            // The spinner is hidden before the warning is shown. A reply lacking "code" or "msg"
            // ends in the catch and is only logged.
            this.book.progressLayout.setVisibility(View.GONE);
            this.book.warningText.setText(response.getString("msg"));
            this.book.warningLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogUtil.logError(e, "[BOOKAPP]");
        }
    }
}
