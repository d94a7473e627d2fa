/*
 * Reports an ApiCallback failure on the main thread. It dismisses the callback's dialog if present
 * and passes its listener a JSON object with code 401 and the exception's message through
 * onSuccess. Dialog and listener are read from the callback when the runnable runs.
 */
package id.weldelin.kbk1911494.utilities;

import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class UnauthorizedErrorRunnable implements Runnable {
    public final ApiCallback callback;
    public final IOException exception;

    @Override
    public void run() {
        AlertDialog dialog = callback.dialog;
        if(dialog != null) dialog.dismiss();
        JSONObject json = new JSONObject();
        try{
            json.put("code",401);
            json.put("msg", exception.getMessage());
            callback.listener.onSuccess(json);
        }catch (JSONException e){
            Log.e("[EBOOK]", "151: "+e.getMessage());
        }

    }

    public UnauthorizedErrorRunnable(ApiCallback callback, IOException exception) {
        this.callback = callback;
        this.exception = exception;
    }
}
