/*
 * Handles the server reply to an account save made on the AccountDetails screen. On any reply it
 * re-enables the save button and restores its label. A 200 code then shows a confirmation and
 * sends a local BROADCAST_BIODATA intent, so registered receivers can reload profile data. An
 * error reply shows an authentication error and broadcasts BROADCAST_LOGOUT.
 */
package app.callbacks;

import android.content.Intent;

import app.adapters.LogUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.AccountDetails;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class AccountUpdateCallback implements AppStorageHelper.ResponseListener {

  public final AccountDetails details;

  @Override
  public void onSuccess(JSONObject response) {

    try {
      // The button is restored before the code is read, so it comes back even if the reply has no
      // code and parsing throws.
      details.saveButton.setEnabled(true);
      details.saveButton.setText(details.getString(R.string.save));
      int code = response.getInt("code");
      if (code == 200) {
        Snackbar.make(details.container, details.getString(R.string.password_updated), Snackbar.LENGTH_SHORT).show();

        Intent broadcIntent = new Intent("BROADCAST_BIODATA");
        LocalBroadcastManager.getInstance(details.activity).sendBroadcast(broadcIntent);
      }
    } catch (Exception e) {
      LogUtil.logError(e, "[BOOKSHELF]");
    }

  }

  @Override
  public void onError(JSONObject response) {
    Snackbar.make(details.container, details.getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
    LocalBroadcastManager.getInstance(details.activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
  }

  public AccountUpdateCallback(AccountDetails accountDetails) {
    this.details = accountDetails;
  }
}
