package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.ForgotPassword;

/**
 * OnFocusChangeListener untuk field input email di halaman ForgotPassword.
 * Mengubah tampilan background dan warna ikon berdasarkan status fokus.
 */
public final class ForgotPasswordFocusListener implements View.OnFocusChangeListener {

    public final ForgotPassword password;

    public ForgotPasswordFocusListener(ForgotPassword password) {
        // The listener holds the screen so it can restyle the email container and icon on every
        // focus change.
        this.password = password;
    }

    // Callback saat fokus EditText berubah
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Both the background and the icon are swapped on every change, so the two always show the
        // same focus state.
        if (hasFocus) {
            // Field mendapatkan fokus:
            // - Ganti background container email ke versi "primary"
            // - Ubah warna ikon email menjadi warna aksen
            password.emailContainer.setBackground(
                    password.context.getDrawable(R.drawable.cornered_background_primary)
            );
            // The colour filter tints the icon, so it follows the focus state along with the
            // container background.
            password.e_emailIcon.setColorFilter(
                    password.context.getColor(R.color.primary_dark_color)
            );
        } else {
            // Field kehilangan fokus:
            // - Kembalikan background container email ke default
            // - Ubah warna ikon email menjadi hitam
            password.emailContainer.setBackground(
                    password.context.getDrawable(R.drawable.cornered_background)
            );
            // Black is the unfocused tint, and the primary background is the only focused state.
            password.e_emailIcon.setColorFilter(
                    password.context.getColor(R.color.black)
            );
        }

    }
}
