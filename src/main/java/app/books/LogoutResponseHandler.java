/*
 * Handles the server's reply to the logout request from ProfileFragment. Whether the call succeeds
 * or fails, it broadcasts BROADCAST_LOGOUT locally, so the broadcast goes out whatever the server
 * answers.
 */
package app.books;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class LogoutResponseHandler implements AppStorageHelper.ResponseListener {

    public final ProfileFragment fragment;

    public LogoutResponseHandler(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        LocalBroadcastManager.getInstance(fragment.context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }

    @Override
    public void onError(JSONObject response) {
        LocalBroadcastManager.getInstance(fragment.context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }
}
