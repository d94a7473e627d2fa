package app.callbacks;

import androidx.activity.result.ActivityResult;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.material.snackbar.Snackbar;

import app.dialog.ProgressDialog;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Login;

/**
 * Takes the Google sign-in activity result and posts the account to the social-login check
 * endpoint.
 */
public final class GoogleSignInResult implements androidx.activity.result.a_2 {
    public final Login login;

    public GoogleSignInResult(Login login) {
        this.login = login;
    }

    @Override
    public final void a(Object output) {
        ActivityResult activityResult = (ActivityResult) output;
        try {
            // Throws ApiException when sign-in was cancelled or failed, which falls through to the
            // cancelled message.
            GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) com.google.android.gms.auth.api.signin.a_2.a(activityResult.g).k(ApiException.class);
            String email = googleSignInAccount.i;
            String name = googleSignInAccount.j;
            // The token from the API client is sent along with the Google email and name, with
            // channel fixed to "GOOGLE".
            String token = this.login.api.getToken();
            wa.o_2.a_2 postParams = new wa.o_2.a_2();
            postParams.a("email", email);
            postParams.a("nama", name);
            postParams.a("token", token);
            postParams.a("channel", "GOOGLE");
            wa.o_2 b = postParams.b();
            ProgressDialog progressDialog = new ProgressDialog(this.login.activity);
            progressDialog.setTitle(this.login.getString(R.string.please_wait));
            androidx.appcompat.app.e_2 create = progressDialog.create();
            create.show();
            // Fixed 650x650 pixel window, set after show() so the dialog window exists.
            create.getWindow().setLayout(650, 650);
            this.login.api.postJson("https://books.example/api/wl/sosmedLoginCheck", b, new AuthResponseHandler(this), create);
        } catch (ApiException e) {
            Snackbar.make(this.login.mainContainer, this.login.getString(R.string.google_sign_in_cancelled), -1).show();
        }
    }
}
