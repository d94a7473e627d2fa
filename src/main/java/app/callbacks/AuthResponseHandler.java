/*
 * Processes the server reply to a Google sign-in for the login screen reached through
 * GoogleSignInResult. A 200 reply carries a data object whose fields are copied into a profile
 * map. That map is saved as the user session through AppStorageHelper and marked with the
 * GOOGLE_SIGN_IN preference, and then Main is started and the login activity finished. Any other
 * code shows the server's msg in a Snackbar. A missing field shows the exception text instead.
 */
package app.callbacks;

import android.content.Intent;
import android.util.Log;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.main.Main;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.util.HashMap;

import org.json.JSONObject;

public final class AuthResponseHandler implements AppStorageHelper.ResponseListener {

  public final GoogleSignInResult parent;

  @Override
  public void onSuccess(JSONObject result) {
    try {
      int code = result.getInt("code");
      if (code == 200) {

        // getString throws for any absent key, so a reply missing any of these seven fields lands
        // in the catch block and no session is saved.
        JSONObject data = result.getJSONObject("data");
        String id_user = data.getString("id_user");
        String username = data.getString("username");
        String nama = data.getString("nama");
        String level = data.getString("level");
        String tgl = data.getString("tgl_berakhir");
        String imgURL = data.getString("url_foto");
        String token = data.getString("token");
        HashMap<String, String> profile = new HashMap<>();
        profile.put("nama", nama);
        profile.put("token", token);
        profile.put("id_user", id_user);
        profile.put("username", username);
        profile.put("level", level);
        profile.put("url_foto", imgURL);

        parent.login.api.saveUserSession(profile);
        AppStorageHelper api = parent.login.api;
        api.prefsEditor.putBoolean("GOOGLE_SIGN_IN", true);
        api.prefsEditor.apply();
        api.prefsEditor.commit();

        //start main activity
        Intent main = new Intent(parent.login.activity, Main.class);
        // Finishing the login activity removes it from the stack, so Back from Main does not
        // return to it.
        parent.login.startActivity(main);
        parent.login.finish();

      } else {
        Snackbar.make(parent.login.mainContainer, result.getString("msg"), Snackbar.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      Snackbar.make(parent.login.mainContainer, "ERROR : " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
      e.printStackTrace();
    }

  }

  @Override
  public void onError(JSONObject result) {
    Log.e("[BOOKSHELF]", "AUTH ERROR");
    Snackbar.make(parent.login.mainContainer, result.optString("msg"), Snackbar.LENGTH_SHORT).show();
  }

  public AuthResponseHandler(GoogleSignInResult gs) {
    this.parent = gs;
  }
}
