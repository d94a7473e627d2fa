package listeners;

import com.google.android.gms.tasks.OnFailureListener;

import id.weldelin.kbk1911494.main.Splash;

/**
 * When the Play update info cannot be fetched, Splash goes on to the licence and permission
 * checks as if no update were available.
 */
public final class UpdateFailureListener implements OnFailureListener {
    public final Splash splash;

    public UpdateFailureListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
        // A failed lookup must not stop start-up, so Splash goes on exactly as when no update
        // exists.
        splash.initLicenseAndPermissions();
    }
}
