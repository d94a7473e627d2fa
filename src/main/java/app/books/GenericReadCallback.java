/*
 * Handles the content-detail reply for a generic search row. On code 200 it serializes the reply's
 * data object and opens Reader with it in read mode; other codes toast the server's msg.
 * Exceptions in the success path are only printed, and the error path sends a local
 * BROADCAST_LOGOUT broadcast.
 */
package app.books;

import android.content.Intent;
import android.widget.Toast;

import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

public final class GenericReadCallback implements AppStorageHelper.ResponseListener {

    public final SearchFragment.GenericAdapter owner;

    public GenericReadCallback(SearchFragment.GenericAdapter o) {
        owner = o;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            if (response.getInt("code") == 200) {
                // The data object reaches Reader unchanged, unlike the keyword path, which adds
                // page fields first.
                String data = response.getJSONObject("data").toString();
                Intent i = new Intent(owner.context, Reader.class);
                i.putExtra("read_mode", true);
                i.putExtra("data", data);
                owner.context.startActivity(i);
            } else {
                Toast.makeText(owner.context, response.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(JSONObject errObj) {
        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }
}
