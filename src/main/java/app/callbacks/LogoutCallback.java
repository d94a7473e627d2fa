/*
 * Reply handler for a logout request. It clears the stored session through Login's
 * AppStorageHelper whether the server reports success or an error, so the local session ends
 * either way.
 */
package app.callbacks;

import id.weldelin.kbk1911494.main.Login;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class LogoutCallback implements AppStorageHelper.ResponseListener {

  public final Login login;

  @Override
  public void onSuccess(JSONObject response) {
    login.api.clearSession();
  }

  @Override
  public void onError(JSONObject response) {
    login.api.clearSession();
  }

  public LogoutCallback(Login l) {
    this.login = l;
  }
}
