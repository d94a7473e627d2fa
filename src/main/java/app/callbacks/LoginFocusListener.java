/*
 * Highlights the username field while it has focus. On focus, the container gets the primary
 * cornered background and the icon and caption turn primary dark. On blur, they return to the
 * plain cornered background, a gray icon and a black caption.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Login;

public final class LoginFocusListener implements View.OnFocusChangeListener {
    public final Login login;
    public LoginFocusListener(Login login) {
        this.login = login;
    }
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.login.usernameContainer.setBackground(this.login.activity.getDrawable(R.drawable.cornered_background_primary));
            this.login.usernameIcon.setColorFilter(this.login.activity.getColor(R.color.primary_dark_color));
            this.login.emailCaption.setTextColor(this.login.activity.getColor(R.color.primary_dark_color));
        }
        else {
            this.login.usernameContainer.setBackground(this.login.activity.getDrawable(R.drawable.cornered_background));
            this.login.usernameIcon.setColorFilter(this.login.activity.getColor(android.R.color.darker_gray));
            this.login.emailCaption.setTextColor(this.login.activity.getColor(R.color.black));
        }
    }
}
