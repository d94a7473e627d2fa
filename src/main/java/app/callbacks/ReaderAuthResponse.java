/*
 * Handles the reply to an authentication check made from the reader screen. A success reply closes
 * the reader whatever it contains. An error reply shows an authentication error snackbar and
 * broadcasts BROADCAST_LOGOUT within the app.
 */
package app.callbacks;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import app.adapters.LogUtil;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class ReaderAuthResponse implements AppStorageHelper.ResponseListener {
    public final Reader reader;

    public ReaderAuthResponse(Reader reader) {
        this.reader = reader;
    }

    @Override
    public final void onError(JSONObject response) {
        Snackbar.make(this.reader.mainContainer, this.reader.getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
        LocalBroadcastManager.getInstance(this.reader.activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }

    @Override
    public final void onSuccess(JSONObject response) {
        try {
            // The reply body is never read here, so every success callback finishes the activity.
            this.reader.finish();
        } catch (Exception e) {
            LogUtil.logError(e, "[BOOKAPP]");
        }
    }
}
