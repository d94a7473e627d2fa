/*
 * Fills the payment-method screen from a server reply. The progress view is hidden first. A code
 * of 200 with a positive total shows the container, loads the data array into owner.items,
 * refreshes the adapter and then calls PaymentMethods.resolveSelectedMethod on the filled list. A
 * 200 reply with a total of 0 shows a Snackbar, other codes show the warning layout with msg, and
 * an error reply triggers a logout broadcast.
 */
package id.weldelin.kbk1911494.main;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PaymentMethodsCallback implements AppStorageHelper.ResponseListener {
    public final PaymentMethods owner;

    public PaymentMethodsCallback(PaymentMethods owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // Hidden before the code is read, so the spinner goes away whichever branch follows,
            // even when a later step throws.
            owner.progressLayout.setVisibility(View.GONE);
            if (response.getInt("code") == 200) {
                int total = response.getInt("total");
                if (total > 0) {
                    owner.container.setVisibility(View.VISIBLE);
                    JSONArray json = response.getJSONArray("data");
                    // owner.items is filled in place, and resolveSelectedMethod runs only after
                    // the adapter has been notified of the new rows.
                    owner.apiClient.jsonArrayToMaps(owner.items, json);
                    owner.adapter.notifyDataSetChanged();
                    PaymentMethods.resolveSelectedMethod(owner);
                } else {
                    Snackbar.make(owner.container, owner.getString(R.string.no_payment_method_data),
                        Snackbar.LENGTH_SHORT).show();
                }
            } else {
                owner.warningLayout.setVisibility(View.VISIBLE);
                owner.warningText.setText(response.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(JSONObject response) {
        Snackbar.make(owner.container, owner.getString(R.string.error_authentication),
            Snackbar.LENGTH_SHORT).show();
        LocalBroadcastManager.getInstance(owner.activity)
            .sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }
}
