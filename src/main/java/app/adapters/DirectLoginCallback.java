/*
 * Turns the direct-login reply into a saved session, a rebuilt HTTP client and a restarted home
 * screen; an error reply instead shows the server message and broadcasts a logout. PartnerAdapter
 * supplies both the api helper and the context. The order matters: the session is saved first,
 * then the shared client is replaced, and only then is Main started, so the swap has already
 * happened when the new task begins.
 */
package app.adapters;

import android.content.Intent;
import android.widget.Toast;

import org.json.JSONObject;

import id.weldelin.kbk1911494.main.Main;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Handles the directLogin response: code 200 saves the partner library's session, as the login
 * screen does, hands its values to the api's client (ParamInterceptor), then reopens the home
 * screen under it; any other code shows the server "msg".
 */
public final class DirectLoginCallback implements AppStorageHelper.ResponseListener {
    /**
     * Supplies both api, whose session and httpClient are replaced, and context, which starts Main
     * and shows the toasts.
     */
    public final PartnerAdapter adapter;

    @Override
    public final void onSuccess(JSONObject response) {
        try {
            // A reply without "code" throws JSONException here, which is only printed, so neither
            // a toast nor a navigation follows.
            if (response.getInt("code") == 200) {
                // Each getString throws if its key is missing, so a reply lacking any of the ten
                // fields saves nothing and leaves the old client in place.
                JSONObject data = response.getJSONObject("data");

                HashMap<String, String> values = new HashMap<String, String>();
                values.put("nama", data.getString("nama"));
                values.put("token", data.getString("token"));
                values.put("id_user", data.getString("id_user"));
                values.put("username", data.getString("username"));
                values.put("level", data.getString("level"));
                values.put("url_foto", data.getString("url_foto"));
                values.put("id_mitra", data.getString("id_mitra"));
                values.put("kode_versi", data.getString("kode_versi"));
                values.put("max_konten", data.getString("max_konten"));
                values.put("max_hari", data.getString("max_hari"));
                adapter.api.saveUserSession(values);
                // Requests from here on carry the partner library's client id and limits.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // ParamInterceptor is an inner class bound to adapter.api and receives the same
                // map that was just saved.
                builder.addInterceptor(adapter.api.new ParamInterceptor(values));
                builder.connectTimeout(120, TimeUnit.SECONDS);
                builder.readTimeout(120, TimeUnit.SECONDS);
                builder.writeTimeout(120, TimeUnit.SECONDS);
                // Replaces the shared client outright; the interceptor and the 120-second timeouts
                // apply to calls made through it from now on.
                adapter.api.httpClient = builder.build();

                Intent main = new Intent(adapter.context, Main.class);
                // NEW_TASK lets a non-activity context start Main, and CLEAR_TASK drops the
                // earlier screens, so Back cannot return to them.
                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                adapter.context.startActivity(main);
                // Returning here keeps the success path from also reaching the message toast
                // below.
                return;
            }

            // Any code other than 200 (for example 401) shows "msg"; a missing "msg" throws and is
            // only printed.
            Toast.makeText(
                    adapter.context,
                    response.getString("msg"),
                    Toast.LENGTH_SHORT
            ).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(JSONObject response) {
        try {
            Toast.makeText(
                    adapter.context,
                    response.getString("msg"),
                    Toast.LENGTH_SHORT
            ).show();

            // As with registration, an error response ends the session.
            Intent localIntent = new Intent("BROADCAST_LOGOUT");
            // The local broadcast reaches only receivers registered in this process.
            LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DirectLoginCallback(PartnerAdapter partnerAdapter) {
        super();
        this.adapter = partnerAdapter;
    }
}
