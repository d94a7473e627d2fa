/*
 * Response callback for a DetailUserDonation request: a success shows the server's msg in a short
 * Snackbar, and an error response broadcasts a logout instead.
 */
package app.callbacks;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.main.DetailUserDonation;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class DetailUserDonationResponseHandler implements AppStorageHelper.ResponseListener {
	public final DetailUserDonation donation;

	public DetailUserDonationResponseHandler(DetailUserDonation donation) {
		this.donation = donation;
	}

	@Override
	public final void onError(JSONObject response) {
		DetailUserDonation donation = this.donation;

		// The error payload is not read; any error is sent as BROADCAST_LOGOUT to local receivers.
		LocalBroadcastManager.getInstance(donation.activity)
				.sendBroadcast(new Intent("BROADCAST_LOGOUT"));
	}

	@Override
	public final void onSuccess(JSONObject response) {
		try {
			// A response without msg throws here and is only printed, so no Snackbar appears.
			Snackbar.make(this.donation.frameLayout,
					response.getString("msg"), Snackbar.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
