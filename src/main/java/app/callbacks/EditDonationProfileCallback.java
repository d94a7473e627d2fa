package app.callbacks;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.EditDonationProfile;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Callback untuk menangani response edit profil donasi.
 * Memperbarui UI dan menampilkan pesan sukses atau error.
 */
public final class EditDonationProfileCallback implements AppStorageHelper.ResponseListener {

    /**
     * The profile screen must still have its layouts when a response arrives, since every branch
     * touches them.
     */
    public final EditDonationProfile profile;

    public EditDonationProfileCallback(EditDonationProfile profile) {
        this.profile = profile;
    }

    /**
     * Callback dipanggil saat update profil gagal.
     * Menampilkan Snackbar error dan broadcast logout.
     */
    @Override
    public void onError(JSONObject response) {
        // Any error is treated as an authentication failure and ends in logout, whatever the
        // response contains.
        Snackbar.make(
                profile.mainLayout,
                profile.getString(R.string.error_authentication),
                Snackbar.LENGTH_SHORT
        ).show();

        // Kirim broadcast untuk logout dari aplikasi
        LocalBroadcastManager.getInstance(profile.context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }

    /**
     * Callback dipanggil saat server membalas request update profil.
     * Menyembunyikan progress dan menampilkan Snackbar sukses atau warning.
     */
    @Override
    public void onSuccess(JSONObject response) {
        // Progress is hidden first, so even if code or msg is missing and parsing throws, the
        // spinner does not stay up.
        try {
            profile.progressLayout.setVisibility(View.GONE);
            // Only code 200 counts as success; any other code shows the server message in the
            // warning layout instead.
            if (response.getInt("code") == 200) {
                // Update berhasil, tampilkan pesan Snackbar sukses
                profile.mainLayout.setVisibility(View.VISIBLE);
                // A missing msg throws here after the main layout is already visible, leaving it
                // shown with no Snackbar.
                Snackbar.make(profile.mainLayout, response.getString("msg"), Snackbar.LENGTH_SHORT).show();
            } else {
                // Update gagal, tampilkan pesan warning layout
                profile.warningLayout.setVisibility(View.VISIBLE);
                profile.warningText.setText(response.getString("msg"));
            }
        } catch (Exception e) {
            // Catch exception saat parsing response JSON
            e.printStackTrace();
        }
    }
}
