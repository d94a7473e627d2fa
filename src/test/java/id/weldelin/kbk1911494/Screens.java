package id.weldelin.kbk1911494;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.Map;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import id.weldelin.kbk1911494.main.Login;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import server.LibraryServer;

/** What the tests and the launcher share: the backend stand-in, running the looper, and looking at a screen. */
public final class Screens {
    private Screens() { }

    /**
     * The host's part of a start: the backend stand-in on 443 (once per JVM; the JVM's hosts file points every
     * host at it) and the manifest's content providers (Picasso's and Firebase's), which a device creates with
     * the app and Robolectric only on first use. What a new process would not keep from an earlier test in this
     * JVM is cleared: the app's storage helper (session), the broadcast receivers of earlier screens, the
     * current snackbar and FileProvider's cached roots.
     */
    public static void start() throws Exception {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Nulling the singleton makes the next getInstance build a new manager, so receivers
        // registered by screens of an earlier test get no broadcasts from this one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The snackbar manager is a process-wide singleton; clearing it keeps a snackbar from an
        // earlier test from being taken as the current one.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        AppStorageHelper.instance = null;
        // Port 443 is the https default, so URLs without a port reach this server.
        LibraryServer.start(443, Paths.get("target/https/server.p12"), "changeit");
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Acquiring a client is what makes Robolectric create the provider; the client is
            // closed at once, since only the creation is wanted.
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    /** Signs in through the Login screen, as a member does; the session is then stored for every screen. */
    public static void signIn(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        settle();
        login.usernameField.setText(email);
        login.passwordField.setText(password);
        login.loginButton.performClick();
        settle();
    }

    /** Runs the main looper until no OkHttp call is in flight and nothing is left to run (at most 15 s). */
    public static void settle() {
        int quiet = 0;
        // Three quiet rounds in a row are needed, so a callback posted after one 20 ms pause is
        // still run. After 15000 ms it stops without failing, and the test's own assertions report
        // what did not arrive.
        for (long end = System.currentTimeMillis() + 15000; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // An interrupt returns at once, skipping the final idle.
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            quiet = callsInFlight() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
        // Runs anything posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean callsInFlight() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // A thread with OkHttp's AsyncCall on its stack is still inside a request. This
                // depends on OkHttp's internal class name.
                if (frame.getClassName().startsWith("okhttp3.internal.connection.RealCall$AsyncCall")) return true;
            }
        }
        return false;
    }

    /** The visible texts of the screen, one a line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // GONE and INVISIBLE both skip the whole subtree, so texts under a hidden layout never
        // appear.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Draws the window into target/screen-NAME.png. */
    public static File png(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out at the display size means the bitmap below has that size,
        // whether or not the window was laid out before.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
