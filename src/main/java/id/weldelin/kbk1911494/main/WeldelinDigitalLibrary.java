/*
 * Application class that tracks activity lifecycles and installs a process-wide crash handler. On
 * any uncaught exception the handler prints the trace, shows a relogin toast if the crashing
 * thread has a looper, starts Splash in a fresh task and exits. Started and stopped activities are
 * counted so that moving into or out of the foreground can be told apart from a configuration
 * change, and at those points apiClient must be non-null.
 */
package id.weldelin.kbk1911494.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.util.Objects;

public class WeldelinDigitalLibrary extends Application implements Application.ActivityLifecycleCallbacks {

    public WeldelinDigitalLibrary context = this;

    public AppStorageHelper apiClient;

    /**
     * Number of activities between onStart and onStop; it is 0 when the app is in the background.
     */
    public int startedActivityCount = 0;
    /**
     * Holds whether the last stopped activity was being recreated; only onActivityStopped updates
     * it.
     */
    public boolean changingConfigurations = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered first so that every activity created after this point is counted.
        registerActivityLifecycleCallbacks(this);

        this.apiClient = AppStorageHelper.getInstance(context);

        try
        {
            // It replaces the default handler for every thread, so the platform's own crash dialog
            // is not shown.
            Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable exception)
                {
                    exception.printStackTrace();

                    // A toast needs a looper; a background thread without one goes straight on to
                    // the restart.
                    if (Looper.myLooper() != null) {
                        Toast.makeText(
                                context,
                                context.getString(R.string.error_relogin),
                                Toast.LENGTH_SHORT
                        ).show();
                    }

                    Intent intent = new Intent(context, Splash.class);

                    // NEW_TASK is needed to start from an Application context; CLEAR_TASK removes
                    // the crashed activities so Splash begins a clean stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);

                    // Ending the process ensures no broken state survives into the restarted task.
                    System.exit(1);
                }
            };

            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        catch (SecurityException e)
        {
            Log.e("[APP]", "Could not set the Default Uncaught Exception Handler:" + Log.getStackTraceString(e));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: the first launch goes 0→1 with the flag false, so the check runs. On rotation,
        // the stop sets the flag true and goes 1→0 without checking, and the recreated activity
        // goes 0→1 and is skipped because the flag is still true.
        if(++startedActivityCount == 1 && !changingConfigurations)
        {
            Objects.requireNonNull(apiClient);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Read before the count drops, so the check below can ignore a stop caused by recreation.
        changingConfigurations = activity.isChangingConfigurations();

        // Reaching zero on a real stop means the app went to the background; requireNonNull throws
        // if apiClient is missing.
        if(--startedActivityCount == 0 && !changingConfigurations)
        {
            Objects.requireNonNull(apiClient);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
