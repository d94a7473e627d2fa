/*
 * Fills a DetailUserDonation profile screen from a server response. On code 200 it sets name,
 * position, description and a circular photo from data, then turns data's nested book array into
 * maps and shows them in a HomepageBookAdapter list. Any other code shows msg in a toast, and an
 * error callback broadcasts a logout.
 */
package app.callbacks;

import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.DetailUserDonation;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.adapters.HomepageBookAdapter;
import app.download.support.StartSpacingDecoration;

public final class DonationProfileResponseHandler implements AppStorageHelper.ResponseListener {
	public final DetailUserDonation donation;

	public DonationProfileResponseHandler(DetailUserDonation donation) {
		this.donation = donation;
	}

	@Override
	public final void onError(JSONObject response) {
		DetailUserDonation donation = this.donation;

		LocalBroadcastManager.getInstance(donation.activity)
				.sendBroadcast(new Intent("BROADCAST_LOGOUT"));
	}

	@Override
	public final void onSuccess(JSONObject response) {
		try {
			// Keys are read in order, so a missing one throws midway: earlier views stay filled,
			// later ones unchanged, and the exception is only printed.
			if (response.getInt("code") == 200) {
				JSONObject data = response.getJSONObject("data");

				this.donation.nameText.setText(
						data.getString("nama"));
				this.donation.positionText.setText(
						data.getString("jabatan"));
				// Photo loads with the launcher icon as placeholder and no disk cache
				// (the same strategy as the photo picker's preview).
				String photo = data.getString("foto");
				Glide.with(this.donation.activity).load(photo).centerCrop()
						.circleCrop().placeholder(R.mipmap.ic_launcher)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.dontAnimate().into(this.donation.profileImage);
				this.donation.descriptionText.setText(data.
						getString("deskripsi"));
				// The book list sits under data.data, a second data key inside the outer data
				// object.
				JSONArray books = data.getJSONArray("data");

				DetailUserDonation detailUserDonation = this.donation;
				// jsonArrayToMaps fills the screen's own items list, which the new adapter then
				// wraps.
				detailUserDonation.apiClient.jsonArrayToMaps(detailUserDonation.items, books);
				detailUserDonation = this.donation;
				HomepageBookAdapter homepageBookAdapter = new HomepageBookAdapter(
						detailUserDonation.items, detailUserDonation.activity);
				this.donation.recyclerView.setAdapter(homepageBookAdapter);
				this.donation.recyclerView.addItemDecoration(
						new StartSpacingDecoration(16));
			} else {
				Toast.makeText(this.donation.activity,
						response.getString("msg"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
