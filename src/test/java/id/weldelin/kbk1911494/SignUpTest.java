/*
 * Drives the sign-up screens (one step on SignUp, two steps through SignUpEx with an ID-card
 * photo) and the password-reset screen under Robolectric. Each screen is reached from Login the
 * way a user reaches it, its fields are set directly, and its buttons are clicked. The tests then
 * check field errors, toasts and the success or warning layout. Every server round trip is
 * followed by Screens.settle before its outcome is asserted. A successful registration is proven
 * end to end by signing in with the new credentials through assertSignsIn. StartTest.settings
 * stores the tenant settings before a screen opens, and a stored TYPE of "3" switches SignUp to
 * its two-step path.
 */
package id.weldelin.kbk1911494;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import id.weldelin.kbk1911494.main.ForgotPassword;
import id.weldelin.kbk1911494.main.IntroPage;
import id.weldelin.kbk1911494.main.Login;
import id.weldelin.kbk1911494.main.SignUp;
import id.weldelin.kbk1911494.main.SignUpEx;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import okio.Buffer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up in one step (SignUp) and in two (SignUpEx, with an ID-card photo), and the password reset request. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Runs before every test, so no test depends on what an earlier one stored or on the order the
     * tests run in.
     */
    @Before
    public void setUp() throws Exception {
        Screens.start();
        AppStorageHelper.instance = null; // a fresh install: no session or settings from an earlier test
    }

    /**
     * Opens SignUp by clicking Login's sign-up button and building SignUp from the very intent
     * Login started, so any extras Login puts on that intent reach SignUp as they would on a
     * device.
     */
    static SignUp openSignUp() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btnSignUp).performClick();
        return Robolectric.buildActivity(SignUp.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * Sets all five text fields in one call. Blank or malformed strings are how the tests feed
     * invalid input. Gender and the terms checkbox are left to the caller.
     */
    static void fill(SignUp s, String name, String email, String phone, String pass, String retype) {
        s.fullnameField.setText(name);
        s.emailField.setText(email);
        s.phoneField.setText(phone);
        s.passwordField.setText(pass);
        s.retypePasswordField.setText(retype);
    }

    /** The account the server now holds signs in through Login. */
    static void assertSignsIn(String email, String pass, String name) {
        Login login = SignInTest.login(email, pass);
        // The "-" default makes a missing FULLNAME fail with a visible "-" rather than null.
        assertEquals(name, AppStorageHelper.instance.prefs.getString("FULLNAME", "-"));
        // A completed sign-in is expected to lead to IntroPage, which SignInTest.next reports as
        // the class name of the next started activity.
        assertEquals(IntroPage.class.getName(), SignInTest.next(login));
    }

    @Test
    public void signUpInOneStepRegistersAnAccountThatSignsIn() {
        StartTest.settings(); // the tenant's id_tipe 1: one step
        SignUp s = openSignUp();
        // In one-step mode the terms container is shown on SignUp itself.
        assertEquals(View.VISIBLE, s.checkContainer.getVisibility());
        // System.nanoTime makes the address unique on each run, so the server does not refuse it
        // as already registered, which is the refusal the next test provokes on purpose.
        String email = "wati" + System.nanoTime() + "@example.com";
        // The phone is left empty; one-step sign-up is expected to accept that.
        fill(s, "Wati Lestari", email, "", "wati2024ok", "wati2024ok");
        s.femaleRadio.setChecked(true);
        s.checkbox.setChecked(true);
        s.signUpButton.performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, s.successLayout.getVisibility());
        // The success text repeats the address the account was registered with.
        assertEquals("Pendaftaran berhasil. Silakan masuk dengan email " + email, s.successText.getText().toString());
        s.successLayout.findViewById(R.id.btnSuccess).performClick();
        assertTrue(s.isFinishing()); // back to Login
        assertSignsIn(email, "wati2024ok", "Wati Lestari");
    }

    @Test
    public void signUpFieldRulesTermsAndTheServersRefusal() {
        StartTest.settings();
        SignUp s = openSignUp();
        // Every field is invalid at once: a blank name, an email without a domain, a phone with
        // letters, and a password the test expects to be rejected plus a retype that differs. The
        // five errors asserted after a single click show that validation marks every field rather
        // than stopping at the first.
        fill(s, " ", "budi@", "08-abc", "abcdefgh", "abcdefgx");
        s.checkbox.setChecked(true);
        s.signUpButton.performClick();
        assertEquals(s.getString(R.string.validate_fullname), s.fullnameField.getError().toString());
        assertEquals(s.getString(R.string.validate_email), s.emailField.getError().toString());
        assertEquals(s.getString(R.string.validate_phone), s.phoneField.getError().toString());
        assertEquals(s.getString(R.string.validate_password), s.passwordField.getError().toString());
        assertEquals(s.getString(R.string.validate_retype_password), s.retypePasswordField.getError().toString());

        // Now every field passes. The phone shows that a plus sign, spaces and a dash are
        // accepted, and the email belongs to an account the server already holds.
        fill(s, "Budi Lagi", "anggota@example.com", "+62 812-555", "budi1234", "budi1234");
        // With the terms unticked, the click only shows a toast and the form stays visible, so no
        // request is made.
        s.checkbox.setChecked(false);
        s.signUpButton.performClick();
        assertEquals(s.getString(R.string.warning_terms_agree), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, s.mainContainer.getVisibility());

        s.checkbox.setChecked(true);
        s.signUpButton.performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, s.warningLayout.getVisibility());
        // The server's refusal names the address it already has.
        assertEquals("Email anggota@example.com sudah terdaftar", s.warningText.getText().toString());
        // The warning's button goes back to the form with the entered values kept, so the user can
        // correct just the email.
        s.warningLayout.findViewById(R.id.btnWarning).performClick();
        assertEquals(View.VISIBLE, s.mainContainer.getVisibility());
        assertEquals("anggota@example.com", s.emailField.getText().toString());
    }

    /**
     * Opens the field's picker by clicking it, then has the dialog's adapter build the wanted row
     * and clicks that row's itemView. The choice therefore depends on that view's own click
     * listener, not on the ListView's item click. It reads the latest dialog, so it must run right
     * after the field opens its picker.
     */
    static void pick(SignUpEx ex, EditText field, int row) {
        field.performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.getAdapter().getView(row, null, list).findViewById(R.id.itemView).performClick();
    }

    @Test
    public void signUpInTwoStepsWithAnIdCardPhotoRegistersAnAccountThatSignsIn() throws Exception {
        StartTest.settings();
        AppStorageHelper.instance.prefsEditor.putString("TYPE", "3").commit(); // a tenant type with the second step
        SignUp s = openSignUp();
        // In two-step mode the sign-up button reads "next" instead of registering.
        assertEquals(s.getString(R.string.next), s.signUpButton.getText().toString());
        String email = "eko" + System.nanoTime() + "@example.com";
        fill(s, "Eko Prasetyo", email, "0813 1111", "eko12345", "eko12345");
        // The terms are not ticked here, yet step one goes ahead and starts SignUpEx, where the
        // terms are agreed.
        s.signUpButton.performClick();
        Intent step2 = shadowOf(s).getNextStartedActivity();
        assertEquals(SignUpEx.class.getName(), step2.getComponent().getClassName());
        // SignUpEx is built from the intent SignUp started. The final success text shows the
        // step-one email, so the step-one data reaches it through that intent.
        SignUpEx ex = Robolectric.buildActivity(SignUpEx.class, step2).setup().get();

        // The terms are ticked first, so the submit gets past the terms check and reaches the
        // field checks.
        ex.termsCheckbox.setChecked(true);
        ex.findViewById(R.id.btnSubmit).performClick();
        // Education and occupation are required; both errors appear from one click.
        assertEquals(ex.getString(R.string.validate_education), ex.educationInput.getError().toString());
        assertEquals(ex.getString(R.string.validate_occupation), ex.occupationInput.getError().toString());

        // Picks the first education row and the second occupation row; the assertions below show
        // the choice is copied into the field's text.
        pick(ex, ex.educationInput, 0);
        pick(ex, ex.occupationInput, 1);
        assertEquals("Mahasiswa", ex.occupationInput.getText().toString()); // from the stored OCCUPATIONS
        pick(ex, ex.cardTypeInput, 0);
        assertEquals("KTP", ex.cardTypeInput.getText().toString()); // from the stored IDENTITIES
        ex.cardNumberInput.setText("3171012345678901");

        // the ID card from the camera: the photo comes back in the test's own result
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Clicking the image opens a chooser dialog offering camera and gallery.
        ex.idCardImage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        // The camera intent is only recorded, not run. receiveResult then hands back a thumbnail
        // in the "data" extra, the way a camera app returns a capture taken without an output URI.
        ShadowActivity.IntentForResult camera = shadowOf(ex).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        shadowOf(ex).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(ex.hasIdCardImage);
        // The very Bitmap from the result is what the ImageView shows.
        assertEquals(photo, ((BitmapDrawable) ex.idCardImage.getDrawable()).getBitmap());

        // or from the gallery, which hands back a content URI (its bytes come from the test)
        ByteArrayOutputStream card = new ByteArrayOutputStream();
        // A 90 by 60 bitmap is encoded as PNG bytes to stand as the picked file's content.
        Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, card);
        Uri picked = Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1/ktp.png");
        // The supplier makes a fresh stream on each call, so the image can be read from the URI
        // more than once.
        shadowOf(ex.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(card.toByteArray()));
        ex.idCardImage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(ex).getNextStartedActivityForResult();
        // The gallery is asked for with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(ex).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        StartTest.waitFor(() -> ex.idCardImage.getDrawable() instanceof BitmapDrawable); // Picasso shows it

        // With a photo chosen, unticking the terms still blocks the submit with a toast.
        ex.termsCheckbox.setChecked(false);
        ex.findViewById(R.id.btnSubmit).performClick();
        assertEquals(ex.getString(R.string.warning_terms_agree), ShadowToast.getTextOfLatestToast());
        ex.termsCheckbox.setChecked(true);
        ex.findViewById(R.id.btnSubmit).performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, ex.successLayout.getVisibility());
        assertEquals("Pendaftaran berhasil. Silakan masuk dengan email " + email, ex.successText.getText().toString());
        ex.successLayout.findViewById(R.id.btnSuccess).performClick();
        Intent toLogin = shadowOf(ex).getNextStartedActivity();
        assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings the Login already in the back stack to the front and
        // finishes the screens above it, instead of stacking a second Login.
        assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertSignsIn(email, "eko12345", "Eko Prasetyo");
    }

    @Test
    public void signUpOpensWithoutTheTenantsTypeAndTheSecondStepSendsThePhoneWithoutAPhoto() throws Exception {
        // Before StartTest.settings has stored anything there is no TYPE, and SignUp falls back to
        // one step.
        assertEquals(View.VISIBLE, openSignUp().checkContainer.getVisibility()); // no TYPE stored yet: one step

        StartTest.settings();
        AppStorageHelper.instance.prefsEditor.putString("TYPE", "3").commit();
        SignUp s = openSignUp();
        fill(s, "Tono Wibowo", "tono" + System.nanoTime() + "@example.com", "0813 2222", "tono1234", "tono1234");
        s.signUpButton.performClick();
        // This run reaches SignUpEx and picks only education and occupation: no card type, number
        // or photo is chosen.
        SignUpEx ex = Robolectric.buildActivity(SignUpEx.class, shadowOf(s).getNextStartedActivity()).setup().get();
        pick(ex, ex.educationInput, 0);
        pick(ex, ex.occupationInput, 1);
        StringBuilder sent = new StringBuilder();
        // SignUpEx's client is replaced with a copy that has one extra interceptor. It writes each
        // request body into an okio Buffer, keeps its text in sent, and then lets the unchanged
        // request proceed.
        ex.helper.httpClient = ex.helper.httpClient.newBuilder().addInterceptor(chain -> {
            Buffer body = new Buffer();
            chain.request().body().writeTo(body);
            sent.append(body.readUtf8());
            return chain.proceed(chain.request());
        }).build();
        ex.termsCheckbox.setChecked(true);
        ex.findViewById(R.id.btnSubmit).performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, ex.successLayout.getVisibility());
        // (?s) lets . cross the line breaks of the multipart body. The pattern needs a part named
        // phone followed later by the number typed in step one, and a failure prints the whole
        // body.
        assertTrue(sent.toString(), sent.toString().matches("(?s).*name=\"phone\".*0813 2222.*"));
    }

    @Test
    public void forgotPasswordChecksTheAddressAndShowsTheServersAnswer() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.forgotPasswordText.performClick();
        ForgotPassword f = Robolectric.buildActivity(ForgotPassword.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Text that is not an address fails locally with the email error, and the form stays in
        // view.
        f.e_email.setText("bukan-email");
        f.submitButton.performClick();
        assertEquals(f.getString(R.string.validate_email), f.e_email.getError().toString());
        assertEquals(View.VISIBLE, f.mainLayout.getVisibility());

        // The server's answer for an unknown address is shown in the warning layout, and its
        // button returns to the form.
        f.e_email.setText("tidakada@example.com");
        f.submitButton.performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, f.warningLayout.getVisibility());
        assertEquals("Email tidakada@example.com tidak terdaftar", f.warningText.getText().toString());
        f.warningButton.performClick();
        assertEquals(View.VISIBLE, f.mainLayout.getVisibility());

        // A registered address gets the success text naming where the link was sent, and the
        // success button closes the screen.
        f.e_email.setText("dodi@example.com");
        f.submitButton.performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, f.successLayout.getVisibility());
        assertEquals("Tautan untuk mengatur ulang kata sandi telah dikirim ke dodi@example.com", f.successText.getText().toString());
        f.successButton.performClick();
        assertTrue(f.isFinishing());
    }
}
