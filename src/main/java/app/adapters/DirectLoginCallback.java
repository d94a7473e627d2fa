package app.adapters;

import android.content.Intent;
import android.widget.Toast;

import org.json.JSONObject;

import id.weldelin.kbk1911494.main.Main;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

/**
 * Handles the directLogin response: code 200 saves the partner library's session, as the login
 * screen does, then reopens the home screen under it; any other code shows the server "msg".
 */
public final class DirectLoginCallback implements AppStorageHelper.ResponseListener {
    public final PartnerAdapter adapter;

    @Override
    public final void onSuccess(JSONObject response) {
        try {
            if (response.getInt("code") == 200) {
                JSONObject data = response.getJSONObject("data");

                HashMap<String, String> values = new HashMap<String, String>();
                values.put("nama", data.getString("nama"));
                values.put("token", data.getString("token"));
                values.put("id_user", data.getString("id_user"));
                values.put("username", data.getString("username"));
                values.put("level", data.getString("level"));
                values.put("url_foto", data.getString("url_foto"));
                adapter.api.saveUserSession(values);

                Intent main = new Intent(adapter.context, Main.class);
                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                adapter.context.startActivity(main);
                return;
            }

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
