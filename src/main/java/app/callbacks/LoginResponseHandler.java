/*
 * Routes the login screen after a login reply. A 200 reply opens IntroPage when data.foto_intro
 * holds anything other than "#", and opens Main when it is "#"; Login is finished either way. A
 * non-200 reply is handed to onError, which hides the progress layout and shows the reply's msg in
 * the warning area.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import id.weldelin.kbk1911494.main.IntroPage;
import id.weldelin.kbk1911494.main.Login;
import id.weldelin.kbk1911494.main.Main;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginResponseHandler implements AppStorageHelper.ResponseListener {

  public final Login login;

  @Override
  public void onSuccess(JSONObject result) {

    try {
      int code = result.getInt("code");
      if (code == 200) {
        JSONObject data = result.getJSONObject("data");

        String introPhoto = data.getString("foto_intro");
        // With "#" the intro is skipped; any other value, such as a picture path, routes through
        // IntroPage first.
        if (!introPhoto.equals("#")) {
          Intent intro = new Intent(login.activity, IntroPage.class);
          login.startActivity(intro);
          login.finish();
        } else {
          //to Main
          Intent main = new Intent(login.activity, Main.class);
          login.startActivity(main);
          login.finish();
        }
      } else {
        // A refusal or a failed request shows its message as an error reply does.
        onError(result);
      }
    } catch (Exception pe) {
      pe.printStackTrace();
    }

  }

  @Override
  public void onError(JSONObject result) {
    try {
      login.progressLayout.setVisibility(View.GONE);
      // A reply without msg throws here, which leaves the progress layout hidden and no warning
      // shown.
      login.warningText.setText(result.getString("msg"));
      login.warningLayout.setVisibility(View.VISIBLE);
    } catch (JSONException je) {
      je.printStackTrace();
    }
  }

  public LoginResponseHandler(Login l) {
    this.login = l;
  }
}
