/*
 * Reports an I/O failure to a request's callback on whatever thread runs it. It dismisses the
 * callback's dialog when one is set, then hands the listener's onError a JSON object holding code
 * 401 and the exception message. A JSONException while building that object is only logged, and
 * the listener is not called.
 */
package id.weldelin.kbk1911494.utilities;

import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthErrorTask implements Runnable
{
    public final AppStorageHelper.RequestCallback callback;
    public final IOException exception;

    public AuthErrorTask(AppStorageHelper.RequestCallback callback, IOException exc)
    {
        this.callback = callback;
        this.exception = exc;
    }

    @Override
    public final void run()
    {
        // Hide the dialog ...
        AlertDialog alertDialog = callback.dialog;

        // The dialog is optional; with none set, control goes straight to building the error.
        if(alertDialog != null)
        {
            alertDialog.dismiss();
        }

        // Execute callback ...
        JSONObject result = new JSONObject();

        try
        {
            result.put("code", 401);
            result.put("msg", exception.getMessage());

            callback.listener.onError(result);
        }
        catch (JSONException e)
        {
            Log.e("[BOOKSHELF]", new StringBuilder("151: ").append(e.getMessage()).toString());
        }
    }
}
