/*
 * Handles a server reply for the cart screen reached through owner.cart. A code of 200 sends a
 * BROADCAST_CART local broadcast and reloads the cart, and any other code shows the reply's msg in
 * a Snackbar. An error reply shows an authentication message and broadcasts BROADCAST_LOGOUT.
 */
package id.weldelin.kbk1911494.main;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class DonationCartCallback implements AppStorageHelper.ResponseListener {
    public final DonationCart.CartRemoveListener owner;

    public DonationCartCallback(DonationCart.CartRemoveListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // A reply without code, or a non-200 reply without msg, throws and ends in the catch,
            // which shows the exception message prefixed with ERROR instead.
            if (response.getInt("code") == 200) {
                // LocalBroadcastManager only reaches receivers registered with it inside this app
                // process.
                LocalBroadcastManager.getInstance(owner.cart.activity).sendBroadcast(new Intent("BROADCAST_CART"));
                owner.cart.loadCart();
            } else {
                Snackbar.make(owner.cart.scrollContainer, response.getString("msg"), Snackbar.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Snackbar.make(owner.cart.scrollContainer, "ERROR : " + e.getMessage(),
                Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(JSONObject response) {
        Snackbar.make(owner.cart.scrollContainer, owner.cart.getString(R.string.error_authentication),
            Snackbar.LENGTH_SHORT).show();
        LocalBroadcastManager.getInstance(owner.cart.activity)
            .sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }
}
