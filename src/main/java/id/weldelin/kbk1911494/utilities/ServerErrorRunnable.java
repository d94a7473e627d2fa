/*
 * Reports a failed GET on the main thread. It dismisses the dialog if there is one and gives the
 * listener a JSON object with code 500 and the exception's message. The object goes to onSuccess,
 * not onError, so listeners can tell it from a good reply only by its "code".
 */
package id.weldelin.kbk1911494.utilities;

import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerErrorRunnable implements Runnable {
    public final AlertDialog dialog;
    public final AppStorageHelper.ResponseListener listener;
    public final IOException exception;

    @Override
    public void run() {
        if(dialog != null) dialog.dismiss();
        JSONObject json = new JSONObject();
        try{
            json.put("code",500);
            json.put("msg", exception.getMessage());
            listener.onSuccess(json);
        }catch (JSONException e){
            Log.e("[EBOOK]", "230: "+e.getMessage());
        }

    }

    public ServerErrorRunnable(AlertDialog dialog, AppStorageHelper.ResponseListener listener, IOException exception) {
        this.dialog = dialog;
        this.listener = listener;
        this.exception = exception;
    }
}
