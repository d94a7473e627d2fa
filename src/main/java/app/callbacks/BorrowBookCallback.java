/*
 * Shows the outcome of a borrow request on the book detail screen. Code 200 swaps the progress
 * layout for the success layout and broadcasts a shelf refresh. Any other code swaps it for the
 * warning layout showing the server's "msg". onError shows an authentication error and broadcasts
 * BROADCAST_LOGOUT.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.DetailBook;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import app.adapters.LogUtil;

import org.json.JSONObject;

public final class BorrowBookCallback implements AppStorageHelper.ResponseListener {
    public final DetailBook book;
    public BorrowBookCallback(DetailBook book) {
        this.book = book;
    }
    @Override
    public final void onSuccess (JSONObject response) {
        try {
            final int code = response.getInt("code");
            if (code == 200) {
                this.book.progressLayout.setVisibility(View.GONE);
                this.book.successLayout.setVisibility(View.VISIBLE);
                this.book.successText.setText(this.book.getString(R.string.borrow_success));
                // The SUB_ACCESS preference, read as false when unset, picks which shelf is told
                // to refresh: BROADCAST_SHELF without it, BROADCAST_SUB_SHELF with it.
                if (!this.book.apiClient.prefs.getBoolean("SUB_ACCESS", false)) {
                    LocalBroadcastManager.getInstance(this.book.context).sendBroadcast(new Intent("BROADCAST_SHELF"));
                }
                else {
                    LocalBroadcastManager.getInstance(this.book.context).sendBroadcast(new Intent("BROADCAST_SUB_SHELF"));
                }
            }
            else {
                this.book.progressLayout.setVisibility(View.GONE);
                this.book.warningLayout.setVisibility(View.VISIBLE);
                this.book.warningText.setText(response.getString("msg"));
            }
        }
        catch (Exception e) {
            // When parsing throws, the error is only logged and the progress layout stays visible.
            LogUtil.logError(e, "[READLIB]");
        }
    }
    @Override
    public final void onError(final JSONObject response) {
        Snackbar.make(this.book.refreshLayout,this.book.getString(R.string.error_authentication),Snackbar.LENGTH_SHORT).show();
        LocalBroadcastManager.getInstance(this.book.context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }
}
