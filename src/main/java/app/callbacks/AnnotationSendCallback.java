/*
 * Handles the server reply to sending an annotation from the reader screen. onSuccess clears the
 * reader's selectedAnnotation, then shows a toast: a success string for code 200, or the server's
 * "msg" for any other code. onError shows an authentication error snackbar and broadcasts
 * BROADCAST_LOGOUT.
 */
package app.callbacks;

import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class AnnotationSendCallback implements AppStorageHelper.ResponseListener {
    public final Reader reader;
    public AnnotationSendCallback(Reader reader) {
        this.reader = reader;
    }
    @Override
    public final void onSuccess(final JSONObject response) {
        try {
            // Cleared before the response is read, so the selection is dropped even when "code" is
            // missing and the catch runs.
            this.reader.selectedAnnotation = null;
            int code = response.getInt("code");
            if (code == 200) {
                Toast.makeText(this.reader.activity, this.reader.getString(R.string.send_annotation_success), Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(this.reader.activity,response.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public final void onError(final JSONObject response) {
        Snackbar.make(this.reader.readerView,this.reader.getString(R.string.error_authentication),Snackbar.LENGTH_SHORT).show();
        LocalBroadcastManager.getInstance(this.reader.activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }
}
