package app.callbacks;

import id.weldelin.kbk1911494.main.SignUp;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

/**
 * Shows the sign-up result: the server "msg" goes to the success or the error layout.
 */
public final class SignUpResponse implements AppStorageHelper.ResponseListener {
    public final SignUp signUp;

    public SignUpResponse(SignUp signUp) {
        this.signUp = signUp;
    }

    @Override
    public final void onError(JSONObject response) {
        try {
            // 8 is View.GONE and 0 is View.VISIBLE; the spinner is hidden in every outcome.
            this.signUp.loadingLayout.setVisibility(8);
            this.signUp.warningText.setText(response.getString("msg"));
            this.signUp.warningLayout.setVisibility(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void onSuccess(JSONObject response) {
        try {
            // Any non-200 code is shown like an error, using the same "msg" field.
            if (response.getInt("code") == 200) {
                this.signUp.loadingLayout.setVisibility(8);
                this.signUp.successLayout.setVisibility(0);
                this.signUp.successText.setText(response.getString("msg"));
            } else {
                this.signUp.loadingLayout.setVisibility(8);
                this.signUp.warningText.setText(response.getString("msg"));
                this.signUp.warningLayout.setVisibility(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
