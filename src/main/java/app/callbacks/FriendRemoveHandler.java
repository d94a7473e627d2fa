/*
 * Handles remove requests coming from ReadingPartner's friend list adapter. onRemove asks for
 * confirmation first. Only after the user confirms does it show a progress dialog and post the QR
 * code and friend id as a form to the friend-delete endpoint. PartnerResponseCallback then reloads
 * the list on success. onSend is empty, so send actions from the adapter have no effect here.
 */
package app.callbacks;

import androidx.appcompat.app.AlertDialog;

import app.adapters.FriendListAdapter;
import app.dialog.CustomAlertDialog;
import app.dialog.ProgressDialog;
import okhttp3.FormBody;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.ReadingPartner;

public final class FriendRemoveHandler implements FriendListAdapter.FriendActionListener {

  public final ReadingPartner partner;

  @Override
  public void onSend(String friendId) {
  }

  @Override
  public void onRemove(String qrCode, String friendId) {

    // Nothing is sent until the confirmation's onConfirmed runs; dismissing the dialog any other
    // way leaves the friend in place.
    CustomAlertDialog confirmDialog = new CustomAlertDialog(partner.self, new CustomAlertDialog.ChoiceListener() {
      @Override
      public void onConfirmed() {
        ProgressDialog progressDialog = new ProgressDialog(partner.self);
        progressDialog.setTitle(partner.getString(R.string.requesting_action));
        AlertDialog progressAlert = progressDialog.create();
        progressAlert.show();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("qr", qrCode);
        builder.add("id_friend", friendId);
        FormBody body = builder.build();
        partner.apiClient.postJson("https://library.example/api/wl/deleteFriendlist", body, new PartnerResponseCallback(partner), progressAlert);
      }
    });

    confirmDialog.setMessage(partner.getString(R.string.confirm_remove_friend));
    confirmDialog.setTitle(partner.getString(R.string.confirmation));
    confirmDialog.create().show();
  }

  public FriendRemoveHandler(ReadingPartner readingPartner) {
    this.partner = readingPartner;
  }
}
