package updates;

import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import id.weldelin.kbk1911494.main.Splash;

/**
 * Receives the Play update info on the splash screen. An available update starts the immediate
 * update flow (its result comes back to Splash.onActivityResult with request code 300); otherwise
 * Splash goes on to the licence and permission checks.
 */
public final class UpdateAvailabilityListener implements OnSuccessListener<AppUpdateInfo> {
    public final Splash splash;
    public final AppUpdateManager updateManager;

    public UpdateAvailabilityListener(Splash splash, AppUpdateManager updateManager) {
        this.splash = splash;
        this.updateManager = updateManager;
    }

    @Override
    public final void onSuccess(AppUpdateInfo updateInfo) {
        // Both checks are needed. An update that does not allow the immediate type falls through
        // to the normal checks.
        if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                // If 300 changes here, the code Splash.onActivityResult checks must change with
                // it.
                updateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, splash, 300);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                // If the flow cannot start, start-up goes on instead of stalling on the splash
                // screen.
                splash.initLicenseAndPermissions();
            }
        } else {
            splash.initLicenseAndPermissions();
        }
    }
}
