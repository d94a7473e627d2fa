/*
 * Handles the content-detail reply for a keyword search row and opens Reader at the matched page.
 * On code 200 it adds page_goto and keyword to the reply's data object, serializes it and passes
 * it as the data extra with read_mode true. Other codes toast the server's msg, and the error path
 * sends a local BROADCAST_LOGOUT broadcast.
 */
package app.books;

import android.content.Intent;
import android.widget.Toast;

import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.adapters.LogUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

public final class KeywordReadCallback implements AppStorageHelper.ResponseListener {

    public final int pageGoto;
    public final SearchFragment.SearchAdapter owner;

    public KeywordReadCallback(SearchFragment.SearchAdapter o, int pageIdx) {
        pageGoto = pageIdx;
        owner = o;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            if (response.getInt("code") == 200) {
                JSONObject data = response.getJSONObject("data");
                // Example: a row with hal_idx 12 under keyword "rain" gives data with page_goto 12
                // and keyword "rain". The keyword is read from the adapter when the reply arrives,
                // so a search started in between supplies the new keyword.
                data.put("page_goto", pageGoto);
                data.put("keyword", owner.keyword);
                String json = data.toString();
                Intent i = new Intent(owner.context, Reader.class);
                i.putExtra("read_mode", true);
                i.putExtra("data", json);
                owner.context.startActivity(i);
            } else {
                Toast.makeText(owner.context, response.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            LogUtil.logError(ex, "[APP]");
        }
    }

    @Override
    public void onError(JSONObject errObj) {
        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }
}
