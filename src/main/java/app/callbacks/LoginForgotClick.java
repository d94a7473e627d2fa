/*
 * Opens the forgot-password screen from the login screen as a new activity, using the login
 * activity as context.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import id.weldelin.kbk1911494.main.ForgotPassword;
import id.weldelin.kbk1911494.main.Login;

public final class LoginForgotClick implements View.OnClickListener {
    public final Login login;

    public LoginForgotClick(Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.login.activity, ForgotPassword.class);
        this.login.startActivity(intent);
    }
}
