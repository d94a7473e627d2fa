/*
 * Handles replies to friend-list changes made from ReadingPartner. A 200 code clears the friend
 * list, resets paging to page 1 and reloads it so the change shows. Any other code shows the
 * server's msg in a Snackbar. An error reply shows an authentication error and broadcasts
 * BROADCAST_LOGOUT locally.
 */
package app.callbacks;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.ReadingPartner;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class PartnerResponseCallback implements AppStorageHelper.ResponseListener {

  public final ReadingPartner partner;

  @Override
  public void onSuccess(JSONObject response) {

    try {

      int code = response.getInt("code");
      if (code == 200) {
        partner.friends.clear();
        partner.page = 1;
        // notifyDataSetChanged runs right after the clear, so the adapter does not keep showing
        // rows that are no longer in friends.
        partner.adapter.notifyDataSetChanged();
        partner.loadFriends();
      } else {
        String msg = response.getString("msg");
        Snackbar.make(partner.refreshLayout, msg, Snackbar.LENGTH_SHORT).show();
      }

    } catch (Exception e) {
      Snackbar.make(partner.refreshLayout, "ERROR : " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
      e.printStackTrace();
    }
  }

  @Override
  public void onError(JSONObject response) {
    Snackbar.make(partner.refreshLayout, partner.getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
    LocalBroadcastManager.getInstance(partner.self).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
  }

  public PartnerResponseCallback(ReadingPartner rp) {
    this.partner = rp;
  }
}
