package app.callbacks;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.ForgotPassword;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

/**
 * Callback untuk menangani response reset password.
 * Mengupdate UI berdasarkan sukses atau error dari server.
 */
public final class ForgotPasswordCallback implements AppStorageHelper.ResponseListener {

    public final ForgotPassword password;

    public ForgotPasswordCallback(ForgotPassword password) {
        // The screen's layouts must still exist when the response arrives, since every branch
        // updates them.
        this.password = password;
    }

    /**
     * Callback dipanggil saat reset password gagal.
     * Menampilkan pesan error dari server dan menyembunyikan progress layout.
     */
    @Override
    public void onError(JSONObject response) {
        // In onError, progress is hidden only if the earlier steps succeed; if anything throws
        // first, the spinner stays and a network-error Snackbar shows.
        try {
            password.progressLayout.setVisibility(View.GONE);
            password.warningLayout.setVisibility(View.VISIBLE);
            // If msg is missing, the warning layout is already visible but empty when the Snackbar
            // appears.
            password.warningText.setText(response.getString("msg"));
        } catch (Exception e) {
            // A parse failure is reported as a network error, not as a server message.
            e.printStackTrace();
            // Tampilkan Snackbar error jaringan jika terjadi exception parsing
            Snackbar.make(
                    password.mainLayout,
                    password.getString(R.string.error_network),
                    Snackbar.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Callback dipanggil saat reset password berhasil atau gagal dari server.
     * Menyembunyikan progress, menampilkan pesan sukses atau warning sesuai response.
     */
    @Override
    public void onSuccess(JSONObject response) {
        // Both branches hide progress before reading msg, so the spinner is gone even if msg is
        // missing.
        try {
            // A missing or non-numeric code throws and shows the network-error Snackbar with no
            // layout change.
            if (response.getInt("code") == 200) {
                // Reset password berhasil
                password.progressLayout.setVisibility(View.GONE);
                // Success and warning layouts are set separately; neither branch hides the other,
                // so earlier state is kept.
                password.successLayout.setVisibility(View.VISIBLE);
                password.successText.setText(response.getString("msg"));
            } else {
                // Reset password gagal dari sisi server (msg warning)
                password.progressLayout.setVisibility(View.GONE);
                password.warningLayout.setVisibility(View.VISIBLE);
                // A non-200 code shows the server's message as a warning, not an error Snackbar.
                password.warningText.setText(response.getString("msg"));
            }
        } catch (Exception e) {
            // Parsing failures from either branch end here and show the same network-error
            // Snackbar.
            e.printStackTrace();
            // Tampilkan Snackbar error jaringan jika terjadi exception parsing
            Snackbar.make(
                    password.mainLayout,
                    password.getString(R.string.error_network),
                    Snackbar.LENGTH_SHORT
            ).show();
        }
    }
}
