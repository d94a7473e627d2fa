/*
 * Highlights the password field while it has focus, in the same way as the username focus
 * listener. On focus, the container gets the primary cornered background and the icon, the toggle
 * button and the caption turn primary dark. On blur, the background goes plain, the icon and
 * toggle turn gray, and the caption turns black.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Login;

public final class PasswordFocusListener implements View.OnFocusChangeListener {
    public final Login login;
    public PasswordFocusListener(Login login) {
        this.login = login;
    }
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.login.passwordContainer.setBackground(this.login.activity.getDrawable(R.drawable.cornered_background_primary));
            this.login.passwordIcon.setColorFilter(this.login.activity.getColor(R.color.primary_dark_color));
            // The toggle button is tinted along with the field so the whole row changes color
            // together.
            this.login.togglePasswordButton.setColorFilter(this.login.activity.getColor(R.color.primary_dark_color));
            this.login.passwordCaption.setTextColor(this.login.activity.getColor(R.color.primary_dark_color));
        }
        else {
            this.login.passwordContainer.setBackground(this.login.activity.getDrawable(R.drawable.cornered_background));
            this.login.passwordIcon.setColorFilter(this.login.activity.getColor(android.R.color.darker_gray));
            this.login.togglePasswordButton.setColorFilter(this.login.activity.getColor(android.R.color.darker_gray));
            this.login.passwordCaption.setTextColor(this.login.activity.getColor(R.color.black));
        }
    }
}
