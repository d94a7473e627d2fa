/*
 * Receives the result of the Google sign-in activity launched by the login screen. On success it
 * posts the account's email and display name, the API client's token and the channel "GOOGLE" to
 * the sosmedLoginCheck path, showing a progress dialog while the request runs. An
 * AuthResponseHandler built around this object takes the reply. A failed or cancelled sign-in
 * surfaces as an ApiException and shows a snackbar instead.
 */
package app.callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.material.snackbar.Snackbar;

import app.dialog.ProgressDialog;
import okhttp3.FormBody;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Login;

public final class GoogleSignInResult implements ActivityResultCallback {
    public final Login login;

    public GoogleSignInResult(Login login) {
        this.login = login;
    }

    @Override
    public final void onActivityResult(Object output) {
        // The raw Object is cast because the callback is declared without a type argument;
        // anything other than an ActivityResult would throw ClassCastException here.
        ActivityResult activityResult = (ActivityResult) output;
        try {
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getSignedInAccountFromIntent(activityResult.getData()).getResult(ApiException.class);
            String email = googleSignInAccount.getEmail();
            String name = googleSignInAccount.getDisplayName();
            String token = this.login.api.getToken();
            FormBody.Builder postParams = new FormBody.Builder();
            postParams.add("email", email);
            postParams.add("nama", name);
            postParams.add("token", token);
            postParams.add("channel", "GOOGLE");
            FormBody body = postParams.build();
            ProgressDialog progressDialog = new ProgressDialog(this.login.activity);
            progressDialog.setTitle(this.login.getString(R.string.please_wait));
            AlertDialog progressAlert = progressDialog.create();
            progressAlert.show();
            // Sizes the dialog window to 650 by 650 pixels once it is shown.
            progressAlert.getWindow().setLayout(650, 650);
            this.login.api.postJson("https://books.example/api/wl/sosmedLoginCheck", body, new AuthResponseHandler(this), progressAlert);
        } catch (ApiException e) {
            Snackbar.make(this.login.mainContainer, this.login.getString(R.string.google_sign_in_cancelled), Snackbar.LENGTH_SHORT).show();
        }
    }
}
