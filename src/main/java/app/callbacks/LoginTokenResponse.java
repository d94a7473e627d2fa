/*
 * Handles the reply to a token request made by the login screen. Only a code of 200 launches the
 * Google sign-in intent; any other code shows the server's "msg" text in a snackbar.
 */
package app.callbacks;

import android.util.Log;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.main.Login;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class LoginTokenResponse implements AppStorageHelper.ResponseListener {
    public final Login login;

    public LoginTokenResponse(Login login) {
        this.login = login;
    }

    @Override
    public final void onError(JSONObject response) {
    }


    @Override
    public final void onSuccess(JSONObject response) {
        try {
            Log.d("[BOOKAPP]", response.toString());
            if (response.getInt("code") == 200) {
                this.login.googleSignInLauncher.launch(this.login.googleSignInClient.getSignInIntent());
            } else {
                Snackbar.make(this.login.mainContainer, response.getString("msg"), Snackbar.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Reached when the reply lacks "code" or "msg" or launching fails, so the user still
            // gets a message.
            Snackbar.make(this.login.mainContainer, "ERROR Requesting Token", Snackbar.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
