/*
 * Shows the outcome of a sign-up request on the sign-up screen. A code of 200 puts the server's
 * "msg" in the success area; any other code or an error reply puts "msg" in the warning area.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.main.SignUp;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class SignUpResponse implements AppStorageHelper.ResponseListener {
    public final SignUp signUp;

    public SignUpResponse(SignUp signUp) {
        this.signUp = signUp;
    }

    @Override
    public final void onError(JSONObject response) {
        try {
            // The spinner is hidden in every outcome.
            this.signUp.loadingLayout.setVisibility(View.GONE);
            this.signUp.warningText.setText(response.getString("msg"));
            this.signUp.warningLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void onSuccess(JSONObject response) {
        try {
            // If "code" is missing, the exception skips both branches, so the loading layout stays
            // visible and only a stack trace is printed.
            if (response.getInt("code") == 200) {
                this.signUp.loadingLayout.setVisibility(View.GONE);
                this.signUp.successLayout.setVisibility(View.VISIBLE);
                this.signUp.successText.setText(response.getString("msg"));
            } else {
                this.signUp.loadingLayout.setVisibility(View.GONE);
                this.signUp.warningText.setText(response.getString("msg"));
                this.signUp.warningLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
