/*
 * Loads an EditDonationProfile form from a server response. A success first hides the progress
 * view; on code 200 the form is shown, and when exactly one record comes back, its name, position,
 * description and circular photo are filled in. Other codes show the warning layout with msg. An
 * error response shows an authentication Snackbar and broadcasts a logout.
 */
package app.callbacks;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.EditDonationProfile;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class EditDonationProfileResponseHandler implements AppStorageHelper.ResponseListener {
	public final EditDonationProfile profile;

	public EditDonationProfileResponseHandler(EditDonationProfile donationProfile) {
		this.profile = donationProfile;
	}

	@Override
	public final void onError(JSONObject response) {
		EditDonationProfile donationProfile = this.profile;

		Snackbar.make(donationProfile.mainLayout,
				donationProfile.getString(R.string.error_authentication),
				Snackbar.LENGTH_SHORT).show();
		LocalBroadcastManager.getInstance(this.profile.context)
				.sendBroadcast(new Intent("BROADCAST_LOGOUT"));
	}

	@Override
	public final void onSuccess(JSONObject response) {
		try {
			// Progress is hidden before the code is checked, so both the form branch and the
			// warning branch start without it.
			profile.progressLayout.setVisibility(View.GONE);
			if (response.getInt("code") == 200) {
				profile.mainLayout.setVisibility(View.VISIBLE);
				// With a total other than 1 the form is still shown, its fields keeping whatever
				// they held.
				if (response.getInt("total") == 1) {
					JSONObject data = response.getJSONObject("data");
					profile.fullNameField.setText(
							data.getString("nama"));
					profile.positionField.setText(
							data.getString("jabatan"));
					profile.descriptionField.setText(
							data.getString("deskripsi"));
					String fotoUrl = data.getString("foto");
					Glide.with(profile.context).load(fotoUrl).centerCrop()
							.circleCrop().placeholder(R.mipmap.ic_launcher)
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.dontAnimate().into(profile.profileImage);
				}
			} else {
				profile.warningLayout.setVisibility(View.VISIBLE);
				profile.warningText.setText(response.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
