/*
 * Shows the QR reply for a ProfileFragment. On code 200 it opens a QrDialog with the qr string;
 * any other code shows the server's msg in a toast. A transport error broadcasts BROADCAST_LOGOUT.
 */
package app.books;

import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.QrDialog;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class QrCodeResponseHandler implements AppStorageHelper.ResponseListener {

    public final ProfileFragment fragment;

    public QrCodeResponseHandler(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // The button is enabled before parsing, so it is usable again whatever the reply
            // holds.
            fragment.qrButton.setEnabled(true);

            if (response.getInt("code") == 200) {

                String encoded = response.getString("qr");
                QrDialog qrDialog = new QrDialog(fragment.context, encoded);
                qrDialog.create().show();

            } else {

                Toast.makeText(fragment.context, response.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            fragment.qrButton.setEnabled(true);
            e.printStackTrace();
        }
    }

    @Override
    public void onError(JSONObject response) {
        LocalBroadcastManager.getInstance(fragment.context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }
}
