package app.callbacks;

import id.weldelin.kbk1911494.main.Splash;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

/**
 * Stores profile data and the new token from an automatic login, then starts the splash timer in
 * both result branches and on a failed request.
 */
public final class SplashLoginCallback implements AppStorageHelper.ResponseListener {
    public final Splash splash;
    public SplashLoginCallback(Splash splash) {
        this.splash = splash;
    }
    @Override
    public final void onSuccess (JSONObject response) {
        try {
            int code = response.getInt("code");
            if(code == 200) {
                JSONObject data = response.getJSONObject("data");

                String photo = data.getString("url_foto");
                this.splash.utils.prefsEditor.putString("URL_PROFILE",photo);
                this.splash.utils.prefsEditor.apply();
                String token = data.getString("token");

                String profileComplete = data.getString("profile_complete");
                // Only the exact string "0" marks the profile incomplete; every other value counts
                // as complete.
                if(profileComplete.equals("0")) {
                    this.splash.utils.prefsEditor.putBoolean("IS_PROFILE_COMPLETE",false);
                    this.splash.utils.prefsEditor.apply();
                }
                else {
                    this.splash.utils.prefsEditor.putBoolean("IS_PROFILE_COMPLETE",true);
                    this.splash.utils.prefsEditor.apply();
                }
                this.splash.utils.updateKey(token);
                this.splash.loggedIn = true;
            }
            else {
                this.splash.loggedIn = false;
            }
            // Skipped if parsing throws, so a malformed reply leaves the splash timer unstarted.
            this.splash.splashTimer.start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public final void onError(final JSONObject response) {
        // A failed check goes on as signed out, so the splash timer still opens Login.
        this.splash.loggedIn = false;
        this.splash.splashTimer.start();
    }
}
