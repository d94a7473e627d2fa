/*
 * Robolectric tests for Login, Google sign-in and logging out, checking what ends up in
 * AppStorageHelper and which screens start. setUp clears the shared AppStorageHelper instance, so
 * each test begins with no stored session, and api() reads whatever instance the screens create
 * afterwards. A token or user id of "-" means that no session is stored. StartTest.settings() is
 * called where the tenant settings matter, for example whether the Google button is shown.
 */
package id.weldelin.kbk1911494;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import app.callbacks.LoginResponseHandler;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import id.weldelin.kbk1911494.main.ForgotPassword;
import id.weldelin.kbk1911494.main.IntroPage;
import id.weldelin.kbk1911494.main.Login;
import id.weldelin.kbk1911494.main.Main;
import id.weldelin.kbk1911494.main.SignUp;
import id.weldelin.kbk1911494.main.UserQuotes;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import id.weldelin.kbk1911494.utilities.ServerErrorRunnable;
import java.io.IOException;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/** Login, Google sign-in and logging out, with the backend stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        Screens.start();
        AppStorageHelper.instance = null; // a fresh install: no session or settings from an earlier test
    }

    /**
     * Returns the static field as it is, so it is non-null only once code run after setUp has set
     * it again.
     */
    static AppStorageHelper api() {
        return AppStorageHelper.instance;
    }

    static Login login(String user, String pass) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Screens.settle();
        login.usernameField.setText(user);
        login.passwordField.setText(pass);
        login.loginButton.performClick();
        Screens.settle();
        return login;
    }

    /**
     * Takes one intent from the activity's queue and returns its class name, or null when nothing
     * was started.
     */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Issue 7: the app's own login reaches the stand-in with a wrong and a right password. */
    @Test
    public void wrongPasswordShowsServerMessageRightOneSavesSessionAndOpensIntroPage() {
        StartTest.settings();
        Login login = login("anggota@example.com", "salah123");
        // A wrong password shows the server's message in warningBox, restores the button text,
        // stores no token and starts nothing.
        assertEquals(View.VISIBLE, login.warningBox.getVisibility());
        assertEquals("Email atau kata sandi salah", login.warningMessage.getText().toString());
        assertEquals(login.getString(R.string.login), login.loginButton.getText().toString());
        assertEquals("-", api().getToken());
        assertNull(next(login));

        // The retry happens on the same Login screen. Success stores the token, the user id and
        // FULLNAME, starts IntroPage and finishes Login.
        login.passwordField.setText("rahasia123");
        login.loginButton.performClick();
        Screens.settle();
        assertNotEquals("-", api().getToken());
        assertEquals("1", api().getUserId());
        assertEquals("Budi Santoso", api().prefs.getString("FULLNAME", "-"));
        Intent intro = shadowOf(login).getNextStartedActivity();
        assertEquals(IntroPage.class.getName(), intro.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // the welcome page (kataSambutan) loads with the tenant's CLIENTID; closing it opens Main
        IntroPage page = Robolectric.buildActivity(IntroPage.class, intro).setup().get();
        // The welcome page is loaded with the tenant's id in a CLIENTID header, and closing the
        // page starts Main.
        assertEquals("https://library.example/api/wl/kataSambutan", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("1911494", shadowOf(page.webView).getLastAdditionalHttpHeaders().get("CLIENTID"));
        page.closeButton.performClick();
        assertEquals(Main.class.getName(), next(page));
    }

    @Test
    public void aFailedLoginFreesTheButtonAndAFailedPartnerRequestSaysWhy() throws Exception {
        StartTest.settings();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Screens.settle();
        // The added interceptor throws on every request, so login fails with that IOException's
        // message. newBuilder keeps the client's other settings.
        login.api.httpClient = login.api.httpClient.newBuilder().addInterceptor(chain -> {
            throw new IOException("Server tidak dapat dihubungi");
        }).build();
        login.usernameField.setText("anggota@example.com");
        login.passwordField.setText("rahasia123");
        login.loginButton.performClick();
        Screens.settle();
        assertEquals("Server tidak dapat dihubungi", login.warningMessage.getText().toString());
        assertFalse(login.loggingIn); // the button takes the next try
        assertEquals(View.GONE, login.progressBar.getVisibility());
        assertEquals(login.getString(R.string.login), login.loginButton.getText().toString());

        // signed in, but the library's details (mitra) fail: getJson hands the failure on as code 500
        new ServerErrorRunnable(null, new LoginResponseHandler(login), new IOException("Data mitra tidak dapat diambil")).run();
        assertEquals(View.VISIBLE, login.warningLayout.getVisibility());
        assertEquals("Data mitra tidak dapat diambil", login.warningText.getText().toString());
        assertNull(next(login));
    }

    @Test
    public void loginFormRulesToggleAndLinks() {
        // An empty username and a password made only of spaces both get field errors, and no
        // request is made.
        Login login = login("", "   ");
        assertEquals(login.getString(R.string.warning_empty_username), login.usernameField.getError().toString());
        assertEquals(login.getString(R.string.warning_empty_password), login.passwordField.getError().toString());
        assertEquals("-", api().getToken());
        assertNull(next(login));

        // A null transformation method shows the password as plain text, and the second click
        // restores PasswordTransformationMethod.
        login.togglePasswordButton.performClick();
        assertNull(login.passwordField.getTransformationMethod());
        login.togglePasswordButton.performClick();
        assertTrue(login.passwordField.getTransformationMethod() instanceof PasswordTransformationMethod);

        assertEquals(View.VISIBLE, login.signUpContainer.getVisibility());
        login.findViewById(R.id.btnSignUp).performClick();
        assertEquals(SignUp.class.getName(), next(login));
        login.forgotPasswordText.performClick();
        assertEquals(ForgotPassword.class.getName(), next(login));

        // a tenant with single sign-on (url_sso set) has neither sign-up nor password reset
        api().prefsEditor.putBoolean("SSO_AVAILABLE", true).commit();
        Login sso = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(View.GONE, sso.signUpContainer.getVisibility());
        assertEquals(View.GONE, sso.forgotPasswordText.getVisibility());
    }

    /** The sign-in screen's result as GoogleSignIn reads it; zaa is the library's own factory (fromAccount has no name). */
    static Intent googleResult(String email, String name) {
        // The account id is "g-" followed by the email, and the Intent extra key is the one the
        // test's own comment says GoogleSignIn reads.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-" + email, null, email, name, null, null, null, 0L,
                "g-" + email, Collections.emptySet());
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /**
     * Clicking the button must start only the sign-in screen for a result. receiveResult then
     * delivers resultCode and the data to Login, and settle lets the following server call finish.
     */
    static Activity signInWithGoogle(Intent result, int resultCode) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Screens.settle();
        assertEquals(View.VISIBLE, login.googleButtonContainer.getVisibility());
        login.googleButton.performClick();
        Screens.settle();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(signIn.intent, shadowOf(login).getNextStartedActivity()); // Google's sign-in screen, nothing after it
        shadowOf(login).receiveResult(signIn.intent, resultCode, result);
        Screens.settle();
        return login;
    }

    @Test
    public void googleButtonOnlyWhenTheSettingAllowsIt() {
        // Before the tenant settings are loaded, the Google button stays hidden.
        Login plain = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(View.GONE, plain.googleButtonContainer.getVisibility());
        StartTest.settings(); // the tenant's google_signin is 1
        Login google = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(View.VISIBLE, google.googleButtonContainer.getVisibility());
    }

    @Test
    public void googleSignInLogsAKnownUserInAndRegistersANewOne() {
        StartTest.settings();
        // For a known email, the stored user id and full name come from the server, not from the
        // Google account's display name.
        Activity known = signInWithGoogle(googleResult("sari@example.com", "Sari W"), Activity.RESULT_OK);
        assertEquals("2", api().getUserId());
        assertEquals("Sari Wulandari", api().prefs.getString("FULLNAME", "-"));
        assertEquals(Main.class.getName(), next(known));

        // System.nanoTime makes the email new on every run, so the server registers a new account.
        // Its id then differs from those of the three fixed users.
        String email = "baru" + System.nanoTime() + "@gmail.com";
        Activity fresh = signInWithGoogle(googleResult(email, "Rina Baru"), Activity.RESULT_OK);
        assertEquals(email, api().prefs.getString("USERNAME", "-"));
        assertEquals("Rina Baru", api().prefs.getString("FULLNAME", "-"));
        assertFalse(api().getUserId().matches("[123]"));
        assertEquals(Main.class.getName(), next(fresh));

        // A cancelled sign-in with no data shows the cancelled message, starts nothing and stores
        // no token.
        Activity cancelled = signInWithGoogle(null, Activity.RESULT_CANCELED);
        assertNull(next(cancelled));
        assertTrue(Screens.texts(cancelled).contains(cancelled.getString(R.string.google_sign_in_cancelled)));
        assertEquals("-", api().getToken());
    }

    @Test
    public void logoutFromProfileEndsTheSessionAndOpensLogin() {
        StartTest.settings(); // google_signin 1: Profile signs out of Google before executeLogout
        Screens.signIn("dodi@example.com", "perpustakaan1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Screens.settle();
        ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.menuProfile);
        // Logging out asks for confirmation in a dialog, and btnPositive confirms it.
        main.findViewById(R.id.btnLogout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnPositive).performClick();
        Screens.settle();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Login clears what is stored; the old key no longer opens a session
        Robolectric.buildActivity(Login.class, toLogin).setup();
        Screens.settle();
        assertEquals("-", api().getToken());
        assertEquals("-", api().getUserId());
    }

    @Test
    public void code500OnAnotherScreenLogsOutThroughMain() {
        Screens.signIn("anggota@example.com", "rahasia123");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Screens.settle();
        // updateKey stores a key that the server does not know, so the first request from
        // UserQuotes fails with an authentication error.
        api().updateKey("sesi-kedaluwarsa"); // the session ends on the server: a key it no longer knows
        UserQuotes quotes = Robolectric.buildActivity(UserQuotes.class).setup().get();
        Screens.settle();
        assertTrue(Screens.texts(quotes).contains(quotes.getString(R.string.error_authentication)));
        assertEquals(Login.class.getName(), next(main)); // Main, still open below, caught BROADCAST_LOGOUT
        assertTrue(main.isFinishing());
    }
}
