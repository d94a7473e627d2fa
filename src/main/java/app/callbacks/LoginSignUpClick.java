/*
 * Opens the sign-up screen from the login screen as a new activity, using the login activity as
 * context.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import id.weldelin.kbk1911494.main.Login;
import id.weldelin.kbk1911494.main.SignUp;

public final class LoginSignUpClick implements View.OnClickListener {
    public final Login login;

    public LoginSignUpClick(Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.login.activity, SignUp.class);
        this.login.startActivity(intent);
    }
}
