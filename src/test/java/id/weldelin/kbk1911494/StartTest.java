/*
 * Robolectric tests drive the Splash activity through its start-up paths and check which screen
 * each path opens. A bare start stops at the licence check, so most tests call checkAppVersion
 * directly through the settings helpers. They then advance the main looper one second and read the
 * next started activity. Stored preferences, a saved logo file, a stored session token and an
 * OkHttp interceptor that fails chosen paths set up the different outcomes. Each test clears the
 * shared AppStorageHelper singleton after Screens.start, so no session or settings carry over from
 * an earlier test.
 */
package id.weldelin.kbk1911494;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import id.weldelin.kbk1911494.main.DetailBook;
import id.weldelin.kbk1911494.main.Login;
import id.weldelin.kbk1911494.main.Main;
import id.weldelin.kbk1911494.main.Splash;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The start: Splash, the update and licence checks, and behind them checkAppVersion. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Screens.start();
        AppStorageHelper.instance = null; // a fresh install: no session or settings from an earlier test
    }

    /** Behind the licence check: Splash's checkAppVersion, as the app runs it, stores the tenant's settings. */
    static Splash settings() {
        // The default intent targets Splash with no extras; the overload lets a test add extras
        // such as android_uri.
        return settings(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
    }

    static Splash settings(Intent intent) {
        // setup() takes the activity through create, start and resume, and checkAppVersion is then
        // called by hand because the start on its own stops where the licence is refused, as the
        // first test shows.
        Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
        splash.checkAppVersion();
        Screens.settle();
        return splash;
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of a 20 ms sleep plus 20 ms of looper time, so about five seconds of
        // each before giving up.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // Picasso's threads go by the clock
        }
        // Re-reading the condition turns a timeout into an assertion failure instead of a silent
        // return.
        assertTrue(done.getAsBoolean());
    }

    static String nextAfterTimer(Splash splash) {
        // One second of looper time runs whatever Splash posted within that delay; the started
        // activity's class name comes back, or null when Splash started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startStaysOnSplashWhereTheLicenceCheckRefuses() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("Versi 5.0.0", ((TextView) splash.findViewById(R.id.versionNumber)).getText().toString());
        // no Play Store: the update check fails over to initLicenseAndPermissions, where PlugPDF refuses the licence
        waitFor(() -> ShadowLog.getLogsForTag("[READER]").stream().anyMatch(l -> l.msg.equals("INVALID LICENSE")));
        // A refused licence leaves Splash open with nothing started after the delay.
        assertNull(nextAfterTimer(splash));
        assertFalse(splash.isFinishing());
        assertEquals("-", splash.utils.prefs.getString("MAXDAY", "-")); // checkAppVersion never ran
    }

    @Test
    public void checkAppVersionStoresTheSettingsAndOpensLoginAndTheLogoIsKept() throws Exception {
        Splash splash = settings();
        AppStorageHelper api = splash.utils;
        // Each assertion below reads back a value checkAppVersion stored from the server's answer.
        assertTrue(api.isGoogleSignIn());
        assertEquals("https://library.example/api/wl/page/privasi", api.prefs.getString("PRIVACY_POLICY", "-"));
        assertFalse(api.prefs.getBoolean("SSO_AVAILABLE", true));
        assertEquals("7", api.prefs.getString("MAXDAY", "-"));
        assertEquals("3", api.prefs.getString("MAXCONTENT", "-"));
        assertTrue(api.prefs.getString("OCCUPATIONS", "-").contains(";Mahasiswa;"));
        assertTrue(api.prefs.getString("IDENTITIES", "-").startsWith("KTP;SIM;"));
        assertTrue(api.donationMode); // donation mode
        assertEquals("1", api.prefs.getString("TYPE", "-"));
        assertEquals("https://library.example/img/logo.png", api.getLogoSettings().getString("head"));
        // With no stored session, the delay ends in Login and Splash finishes itself.
        assertEquals(Login.class.getName(), nextAfterTimer(splash));
        assertTrue(splash.isFinishing());

        // the login logo is saved for the next start, whose splash shows it
        File logo = new File(splash.getFilesDir(), "logo-login.png");
        // The logo file is written in the background, so the test polls for it before starting a
        // second Splash that should load it.
        waitFor(logo::exists);
        Splash again = Robolectric.buildActivity(Splash.class).setup().get();
        // Widths are compared with the decoded file, not a fixed number, since the size comes from
        // the served logo.
        assertEquals(BitmapFactory.decodeFile(logo.getPath()).getWidth(),
                ((BitmapDrawable) again.logoView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the README's start
    public void aReturningStartShowsTheStoredSplashLogo() throws Exception {
        AppStorageHelper api = AppStorageHelper.getInstance(RuntimeEnvironment.getApplication());
        // commit writes the preference synchronously, so the Splash built below already sees the
        // stored logo address.
        api.prefsEditor.putString("SPLASH_LOGO", "https://library.example/img/logo-login.png").commit();
        File logo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logo-login.png");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            // A 48 by 24 PNG gives a width the assertion can tell apart from any other image;
            // native graphics mode decodes it with its real size.
            Bitmap.createBitmap(48, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(48, ((BitmapDrawable) splash.logoView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anOutdatedVersionIsHeldOnSplashWithTheServersMessage() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Version 40 is one the server no longer supports, so its message is toasted, Splash
        // starts nothing and no settings are stored.
        splash.versionCode = "40";
        splash.checkAppVersion();
        Screens.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Versi aplikasi Anda (40) sudah tidak didukung"));
        assertNull(nextAfterTimer(splash));
        assertEquals("-", splash.utils.prefs.getString("MAXDAY", "-"));
    }

    /** The given path of the stand-in can't be reached from here on. */
    static void unreachable(AppStorageHelper api, String path) {
        // The client is replaced by a copy that throws IOException for any request whose encoded
        // path ends with path; matching the end ignores whatever base path comes before it, and
        // other requests go through unchanged.
        api.httpClient = api.httpClient.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith(path)) throw new IOException("Server tidak dapat dihubungi");
            return chain.proceed(chain.request());
        }).build();
    }

    @Test
    public void aFailedVersionOrSessionCheckGoesOnToLogin() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // A failed version call still leads on to Login.
        unreachable(splash.utils, "/checkAppVersion");
        splash.checkAppVersion();
        Screens.settle();
        assertEquals(Login.class.getName(), nextAfterTimer(splash));

        Screens.signIn("sari@example.com", "bacabuku2024");
        Splash stored = Robolectric.buildActivity(Splash.class).setup().get();
        // With a stored session, a failed session check leaves loggedIn false and opens Login
        // rather than Main.
        unreachable(stored.utils, "/checkLoginCredentials");
        stored.checkAppVersion();
        Screens.settle();
        assertFalse(stored.loggedIn);
        assertEquals(Login.class.getName(), nextAfterTimer(stored));
    }

    @Test
    public void aStoredSessionIsCheckedAndOpensMainOrLoginWhenRejected() {
        Screens.signIn("sari@example.com", "bacabuku2024");
        AppStorageHelper api = AppStorageHelper.instance;
        // The token before renewal is kept so it can be put back later to force a rejection.
        String key = api.getToken();
        Splash splash = settings();
        assertTrue(splash.loggedIn);
        assertNotEquals(key, api.getToken()); // checkLoginCredentials renews the key
        assertEquals(Main.class.getName(), nextAfterTimer(splash));

        api.updateKey(key); // the old key, which the server dropped on renewal
        Splash rejected = settings();
        assertFalse(rejected.loggedIn);
        assertEquals(Login.class.getName(), nextAfterTimer(rejected));
    }

    @Test
    public void anAndroidUriExtraOpensThatUri() {
        String uri = "weldelin://kbk1911494/detailbook?id=1";
        // The android_uri extra makes Splash start an ACTION_VIEW intent for that uri; resolving
        // it through the package manager checks that the manifest routes it to DetailBook.
        Splash splash = settings(new Intent(RuntimeEnvironment.getApplication(), Splash.class).putExtra("android_uri", uri));
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(uri), view.getData());
        assertEquals(DetailBook.class.getName(),
                splash.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        assertTrue(splash.isFinishing());
    }
}
