/*
 * Handles the server's reply when selected text in the reader is to be copied. With code 200 it
 * reads the count in "sisa": a positive count opens a CopyTextDialog for the selected text, and
 * zero or less shows the warning_copy_remaining message. Other codes show the server's "msg". An
 * error reply shows an authentication error and broadcasts BROADCAST_LOGOUT.
 */
package app.callbacks;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import app.adapters.LogUtil;
import app.dialog.CopyTextDialog;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class ReaderCopyResponse implements AppStorageHelper.ResponseListener {
    /**
     * The reader screen is reached through owner.listener.reader, the chain built by
     * ReaderTextSelectListener and ReaderTextSelectCallback.
     */
    public final ReaderTextSelectCallback owner;
    public final String selectedText;

    public ReaderCopyResponse(ReaderTextSelectCallback textSelectCallback, String selectedText) {
        this.owner = textSelectCallback;
        this.selectedText = selectedText;
    }

    @Override
    public final void onError(JSONObject response) {
        Snackbar.make(this.owner.listener.reader.mainContainer, this.owner.listener.reader.getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
        LocalBroadcastManager.getInstance(this.owner.listener.reader.activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }


    @Override
    public final void onSuccess(JSONObject response) {

        try {
            if (response.getInt("code") == 200) {
                int remaining = response.getInt("sisa");
                response.getInt("halaman_copy");
                // For example, "sisa" = 3 opens the dialog with 3, while "sisa" = 0 shows the
                // warning instead.
                if (remaining > 0) {
                    new CopyTextDialog(this.owner.listener.reader.activity, remaining, this.selectedText, new ReaderQuoteHolder(this.owner.listener.reader, selectedText)).create().show();
                } else {
                    Snackbar.make(this.owner.listener.reader.mainContainer, this.owner.listener.reader.getString(R.string.warning_copy_remaining), Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Snackbar.make(this.owner.listener.reader.mainContainer, response.getString("msg"), Snackbar.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            LogUtil.logError(e, "[BOOKAPP]");
        }
    }
}
