/*
 * Toggles the login password field between plain and masked text. It keeps the login screen's
 * passwordVisible flag and the eye icon in step with the field.
 */
package app.callbacks;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Login;

public final class LoginPasswordToggleClick implements View.OnClickListener {
    public final Login login;

    public LoginPasswordToggleClick(Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(View view) {
        if (!this.login.passwordVisible) {
            this.login.passwordVisible = true;
            // A null transformation method shows the characters as typed, so the icon switches to
            // the eye-off image.
            this.login.passwordField.setTransformationMethod(null);
            this.login.togglePasswordButton.setImageResource(R.drawable.ic_eye_off);
            return;
        }
        this.login.passwordVisible = false;
        this.login.passwordField.setTransformationMethod(new PasswordTransformationMethod());
        this.login.togglePasswordButton.setImageResource(R.drawable.ic_eye);
    }
}
