/*
 * Handles the reply to the login submit. onSuccess first resets the in-flight state, then acts on
 * the code. On code 200 it reads the user fields from "data", saves them as the session and
 * requests partner data through LoginResponseHandler. On any other code it shows the server's
 * "msg" in the warning box. A missing field throws into the catch, which only logs, so no session
 * is saved.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Login;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginSubmitCallback implements AppStorageHelper.ResponseListener {
    public final Login login;
    public LoginSubmitCallback(Login activity) {
        login = activity;
    }
    @Override
    public final void onSuccess(final JSONObject response) {
        try {
            // Reset before parsing, so even a malformed reply leaves the login button usable.
            this.login.loggingIn = false;
            this.login.progressBar.setVisibility(View.GONE);
            this.login.loginButton.setText(this.login.getString(R.string.login));
            int code = response.getInt("code");
            if(code == 200) {
                JSONObject data = response.getJSONObject("data");
                String userId = data.getString("id_user");
                String username = data.getString("username");
                String name = data.getString("nama");
                String level = data.getString("level");
                // required field; its value is not stored
                data.getString("tgl_berakhir");
                String photo = data.getString("url_foto");
                String token = data.getString("token");

                // Built only after every field above has been read, so a reply lacking any of them
                // stores nothing.
                HashMap<String,String> values = new HashMap<String,String>();
                values.put("nama",name);
                values.put("token",token);
                values.put("id_user",userId);
                values.put("username",username);
                values.put("level",level);
                values.put("url_foto",photo);
                this.login.api.saveUserSession(values);

                // Starts only after saveUserSession, and the login flow continues in
                // LoginResponseHandler.
                this.login.api.getJson("https://readlib.example/api/wl/mitra",new LoginResponseHandler(this.login),null);
            }
            else {
                this.login.warningBox.setVisibility(View.VISIBLE);
                this.login.warningMessage.setText(response.getString("msg"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A failed request clears the in-flight state too, so the button works again.
     */
    @Override
    public final void onError(final JSONObject response) {
        try {
            this.login.loggingIn = false;
            this.login.progressBar.setVisibility(View.GONE);
            this.login.loginButton.setText(this.login.getString(R.string.login));
            this.login.warningBox.setVisibility(View.VISIBLE);
            // When the error reply has no "msg", the JSONException is logged and the warning box
            // keeps whatever text it already had.
            this.login.warningMessage.setText(response.getString("msg"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
