/*
 * Handles the reply to a request enqueued on OkHttp. On a successful HTTP status with a body, it
 * reads the text on the network thread, then parses it as JSON on the main thread and routes it to
 * the listener by its "code" field. Every failure ends in onFailure: a transport error, a non-2xx
 * status, a missing body or JSON that cannot be read. onFailure posts an UnauthorizedErrorRunnable
 * through the helper, and that runnable reads dialog and listener back from this object.
 */
package id.weldelin.kbk1911494.utilities;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ApiCallback implements Callback {
    /**
     * The only constructor sets this to null, so both dismiss steps are skipped.
     */
    public final AlertDialog dialog;

    @Override
    public void onFailure(Call call, IOException e) {
        helper.runOnMainThread(new UnauthorizedErrorRunnable(this, e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(dialog != null) dialog.dismiss();
        if(response.isSuccessful() && response.body() != null)
        {
            // string() blocks and can read the body only once, so it runs here on OkHttp's thread;
            // only the text crosses to the main thread.
            final String text = response.body().string();
            helper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        JSONObject json = new JSONObject(text);
                        int code = json.getInt("code");
                        json.getString("msg");
                        // Only code 500 reaches onError. Codes 200, 300, 400 and any other number,
                        // such as 404, all go to onSuccess, so listeners must inspect "code"
                        // themselves.
                        switch (code) {
                            case 200:
                                listener.onSuccess(json);
                                break;
                            case 300:
                                listener.onSuccess(json);
                                break;
                            case 400:
                                listener.onSuccess(json);
                                break;
                            case 500:
                                listener.onError(json);
                                break;
                            default:
                                listener.onSuccess(json);
                                break;
                        }
                    }catch (JSONException e){
                        // An unreadable reply goes the way of a failed request.
                        Log.e("[EBOOK]", "196 : "+e.getMessage());
                        onFailure(call, new IOException(e.getMessage()));
                    }
                }
            });
        }
        else
        {
            // A non-2xx status or a null body is turned into an IOException with the message
            // "Failed", so the listener gets code 401 and msg "Failed".
            onFailure(call, new IOException("Failed"));
        }
    }

    public final AppStorageHelper helper;

    public final AppStorageHelper.ResponseListener listener;

    public ApiCallback(AppStorageHelper helper, AppStorageHelper.ResponseListener listener) {
        this.helper = helper;
        this.dialog = null;
        this.listener = listener;
    }
}
