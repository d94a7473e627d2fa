/*
 * Shows the sign-up reply, hiding the loading layout in every path. Code 200 shows the success
 * layout with the server's "msg", and any other code shows the warning layout with it.
 */
package app.callbacks;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.SignUpEx;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class SignUpResultCallback implements AppStorageHelper.ResponseListener {
    public final SignUpEx signUpActivity;
    public SignUpResultCallback(SignUpEx signUpActivity) {
        this.signUpActivity = signUpActivity;
    }
    @Override
    public final void onSuccess(final JSONObject response) {
        try {

            int code = response.getInt("code");
            if(code == 200) {
                this.signUpActivity.loadingLayout.setVisibility(View.GONE);
                this.signUpActivity.successText.setText(response.getString("msg"));
                this.signUpActivity.successLayout.setVisibility(View.VISIBLE);
            }
            else {
                this.signUpActivity.loadingLayout.setVisibility(View.GONE);
                this.signUpActivity.warningText.setText(response.getString("msg"));
                this.signUpActivity.warningLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            // A parse failure still hides the loading layout and shows the warning layout, with a
            // network-error snackbar instead of a server message.
            e.printStackTrace();
            this.signUpActivity.loadingLayout.setVisibility(View.GONE);
            this.signUpActivity.warningLayout.setVisibility(View.VISIBLE);
            Snackbar.make(this.signUpActivity.warningLayout, R.string.error_network, Snackbar.LENGTH_SHORT).show();
        }
    }
    @Override
    public final void onError(final JSONObject response) {
        try {
            // Visibility changes come before reading "msg", so a reply with no message still
            // leaves the warning layout shown.
            this.signUpActivity.loadingLayout.setVisibility(View.GONE);
            this.signUpActivity.warningLayout.setVisibility(View.VISIBLE);
            this.signUpActivity.warningText.setText(response.getString("msg"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
