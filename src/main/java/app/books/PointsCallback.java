/*
 * Fills the owning donation fragment with the five point options returned by the server. The
 * progress layout is hidden on every success. Code 200 reveals the scroll view and hands a JSON
 * array to populatePoints, while other codes show msg in the warning layout. The error path shows
 * an authentication snackbar and sends a local BROADCAST_LOGOUT broadcast.
 */
package app.books;

import android.content.Intent;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

public final class PointsCallback implements AppStorageHelper.ResponseListener {

    public final DonationPointFragment owner;

    public PointsCallback(DonationPointFragment o) {
        owner = o;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            owner.progressLayout.setVisibility(View.GONE);
            if (response.getInt("code") == 200) {
                owner.scrollView.setVisibility(View.VISIBLE);
                JSONObject data = response.getJSONObject("data");
                // The keys poin1 to poin5 become a five-element array, and each element is an
                // object with one string-valued poin key. If poin1 is "10", the first element is
                // {"poin":"10"}. A missing key throws before populatePoints runs, and the
                // exception is only printed.
                String json = "[{\"poin\":\"" + data.getString("poin1") + "\"},"
                        + "{\"poin\":\"" + data.getString("poin2") + "\"},"
                        + "{\"poin\":\"" + data.getString("poin3") + "\"},"
                        + "{\"poin\":\"" + data.getString("poin4") + "\"},"
                        + "{\"poin\":\"" + data.getString("poin5") + "\"}]";
                DonationPointFragment.populatePoints(owner, json);

            } else {
                owner.warningLayout.setVisibility(View.VISIBLE);
                owner.warningText.setText(response.getString("msg"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(JSONObject errObj) {
        Snackbar.make(owner.scrollView, owner.context.getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }
}
