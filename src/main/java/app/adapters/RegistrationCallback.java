/*
 * Handles the reply to a registration request by showing the server's "msg" as a toast. A success
 * reply with code 200 also sends BROADCAST_REFRESH_HOME locally, and an error reply sends
 * BROADCAST_LOGOUT.
 */
package app.adapters;

import android.content.Intent;
import android.widget.Toast;

import org.json.JSONObject;

import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class RegistrationCallback implements AppStorageHelper.ResponseListener {
    public final PartnerAdapter adapter;

    @Override
    public final void onError(JSONObject response) {
        // The broadcast comes after the toast, so a reply without "msg" throws JSONException first
        // and no broadcast is sent. Every exception here is only printed.
        try {
            Toast.makeText(
                    adapter.context,
                    response.getString("msg"),
                    Toast.LENGTH_SHORT
            ).show();

            Intent localIntent = new Intent("BROADCAST_LOGOUT");
            LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSuccess(JSONObject response) {
        try {
            // Any code other than 200 only shows the message. A missing or non-numeric "code"
            // throws, so nothing is shown.
            if (response.getInt("code") == 200) {
                Toast.makeText(
                        adapter.context,
                        response.getString("msg"),
                        Toast.LENGTH_SHORT
                ).show();

                Intent localIntent = new Intent("BROADCAST_REFRESH_HOME");
                LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(localIntent);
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

    public RegistrationCallback(PartnerAdapter partnerAdapter) {
        super();
        this.adapter = partnerAdapter;
    }
}
