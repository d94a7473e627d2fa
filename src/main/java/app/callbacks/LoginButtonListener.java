package app.callbacks;

import android.view.View;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Login;

import okhttp3.FormBody;

/**
 * Submits the login form once both fields pass validation; loggingIn blocks repeat submits.
 */
public final class LoginButtonListener implements View.OnClickListener {
    public final Login login;
    public LoginButtonListener(Login login) {
        this.login = login;
    }
    @Override
    public final void onClick(View view) {
        // While a request is pending this flag is true, so further taps do nothing until
        // LoginSubmitCallback clears it.
        if(!this.login.loggingIn) {

            AwesomeValidation validation = new AwesomeValidation(ValidationStyle.BASIC);
            // The pattern needs at least one non-whitespace character, so a field holding only
            // spaces fails.
            validation.addValidation(login.usernameField, "(?m)^\\s*\\S+[\\s\\S]*$", login.getString(R.string.warning_empty_username));
            validation.addValidation(login.passwordField, "(?m)^\\s*\\S+[\\s\\S]*$", login.getString(R.string.warning_empty_password));
            if(validation.validate()) {

                String username = login.usernameField.getText().toString();
                String pass = login.passwordField.getText().toString();

                //start api request
                this.login.loggingIn = true;
                this.login.warningBox.setVisibility(View.GONE);
                // Blank label while the progress bar shows; LoginSubmitCallback restores the
                // text.
                this.login.loginButton.setText("");
                this.login.progressBar.setVisibility(View.VISIBLE);

                FormBody.Builder builder = new FormBody.Builder();
                builder.add("user",username);
                builder.add("pass",pass);
                FormBody params = builder.build();
                this.login.api.postJson("https://readlib.example/api/wl/executeLogin",params,new LoginSubmitCallback(this.login),null);
            }
        }
    }
}
