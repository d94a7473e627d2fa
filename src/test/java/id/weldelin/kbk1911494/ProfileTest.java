/*
 * Exercises Main's profile tab and the screens it leads to under Robolectric with native graphics,
 * so bitmaps can really be drawn, compressed to JPEG and decoded as a QR code. Each test signs in
 * a sample account and opens the tab through profileTab(). It then clicks an entry and reads
 * either the next started intent from the activity's shadow or the views after Screens.settle()
 * has applied the server's answers. Tests that change data on the server (biodata, password,
 * donation position) save the original values back at the end, two of them inside a finally block.
 */
package id.weldelin.kbk1911494;

import static id.weldelin.kbk1911494.SocialTest.snack;
import static id.weldelin.kbk1911494.SocialTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.books.ProfileFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import id.weldelin.kbk1911494.main.*;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The profile tab, account details and the donation profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        SocialTest.fresh();
    }

    /** Main with its profile tab showing (and the screens the sign-in opened taken off the record). */
    static Main profileTab() {
        // setup() creates Main and runs it to resume. settle lets its first server calls finish
        // before the profile item is selected.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Screens.settle();
        main.bottomNav.setSelectedItemId(R.id.menuProfile);
        Screens.settle();
        // Draining both queues of started intents, for-result and plain, leaves them empty, so the
        // first intent a test reads is one that its own click started. Each loop stops when the
        // shadow returns null.
        while (shadowOf(main).getNextStartedActivityForResult() != null) { }
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    /**
     * Returns the class name of the next plain intent, or null when none is queued, so a click
     * that opens nothing compares as null.
     */
    static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** A photo as a camera or gallery would give it. */
    static byte[] image(int color) {
        // A 320x240 ARGB bitmap filled with one colour and compressed to JPEG at quality 90. These
        // bytes are served through a content Uri or written to the camera's output file.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void profileShowsTheUserAndOpensItsEntries() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        Main main = profileTab();
        ProfileFragment p = main.profileFragment;
        assertEquals("Budi Santoso", text(p.fullName));
        assertEquals("anggota@example.com", text(p.email));
        String read = text(p.booksReadText);
        // Only the form of the count is checked: one or more digits.
        assertTrue(read.matches("\\d+"));

        // the books-read count comes again from the server when a reading ends
        p.booksReadText.setText("");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("BROADCAST_TOTAL_READ"));
        Screens.settle();
        assertEquals(read, text(p.booksReadText));

        p.accountSettings.performClick();
        // Account settings is started for a result, with the current gender and phone passed as
        // extras.
        IntentForResult details = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AccountDetails.class.getName(), details.intent.getComponent().getClassName());
        assertEquals("L", details.intent.getStringExtra("gender"));
        assertEquals("081234567890", details.intent.getStringExtra("mobile_phone"));
        p.readingPartnerLayout.performClick();
        assertEquals(ReadingPartner.class.getName(), next(main));
        p.bookRequestLayout.performClick();
        assertEquals(BookRequest.class.getName(), next(main));
        p.aboutLayout.performClick();
        assertEquals(About.class.getName(), next(main));
        // Without the app-version check that the next test runs, the transaction entry stays
        // hidden for this account.
        assertEquals(View.GONE, p.transactionLayout.getVisibility());
    }

    @Test
    public void donationModeShowsTransactionsAndADonorTheirDonationProfile() throws Exception {
        Screens.signIn("sari@example.com", "bacabuku2024");
        // checkAppVersion is called directly on Splash and settled. After it, this account's
        // profile shows the transaction and donation entries.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.checkAppVersion();
        Screens.settle();
        Main main = profileTab();
        ProfileFragment p = main.profileFragment;
        assertEquals(View.VISIBLE, p.transactionLayout.getVisibility());
        assertEquals(View.VISIBLE, p.donationLayout.getVisibility());
        p.transactionLayout.performClick();
        assertEquals(TransactionList.class.getName(), next(main));
        p.donationLayout.performClick();
        assertEquals(EditDonationProfile.class.getName(), next(main));
    }

    @Test
    public void qrCodeDrawsTheMembersCodeAndClosesWhenAPartnerAddsThem() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        Main main = profileTab();
        // The button is disabled while the code is being fetched and is enabled again once settle
        // finishes.
        main.profileFragment.qrButton.performClick();
        assertFalse(main.profileFragment.qrButton.isEnabled());
        Screens.settle();
        assertTrue(main.profileFragment.qrButton.isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's bitmap pixels are read back and decoded with ZXing. So the assert checks
        // the text a scanner would read, not only that an image is set.
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageQR)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("WL1911494-1-BUDI7K", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        // A pushed BROADCAST_ADD_QR message with another member's details closes the open QR
        // dialog.
        SocialTest.push("type", "BROADCAST_ADD_QR", "id_friend", "3", "nama", "Dodi Pratama");
        Screens.settle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void photoFromGalleryOrCameraBecomesTheProfilePhoto() throws Exception {
        Screens.signIn("dodi@example.com", "perpustakaan1");
        Main main = profileTab();
        ProfileFragment p = main.profileFragment;
        // Both permissions are granted here. The end of the test denies them again to check the
        // messages.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);

        p.profileImage.performClick();
        p.bottomSheetDialog.findViewById(R.id.btnGallery).performClick();
        // Choosing the gallery dismisses the sheet and starts ACTION_GET_CONTENT for a result.
        assertFalse(p.bottomSheetDialog.isShowing());
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // The content resolver's shadow serves the JPEG bytes for the picked Uri, so the fragment
        // reads a real image when the result comes in.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image(Color.BLUE)));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Screens.settle();
        String fromGallery = p.appStorage.prefs.getString("URL_PROFILE", "");
        // URL_PROFILE now holds the uploaded file's https URL under profil/, with a file name
        // starting with 3-.
        assertTrue(fromGallery, fromGallery.matches("https://.*/profil/3-.*\\.jpg"));

        p.profileImage.performClick();
        p.bottomSheetDialog.findViewById(R.id.btnCamera).performClick();
        IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture intent carries a FileProvider Uri as EXTRA_OUTPUT. The photo goes to that
        // file rather than coming back in the result.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("id.weldelin.perpuskita.fileprovider", output.getAuthority());
        // the camera's photo goes straight into the file behind that Uri (the host can't hand out the provider's file descriptor)
        Files.write(p.photoFile.toPath(), image(Color.GREEN));
        // RESULT_OK with null data is how the camera result arrives here. The fragment then reads
        // photoFile, which was just filled.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Screens.settle();
        String fromCamera = p.appStorage.prefs.getString("URL_PROFILE", "");
        assertTrue(fromCamera, fromCamera.matches("https://.*/profil/3-.*\\.jpg"));
        // The second upload gets a URL that differs from the first.
        assertNotEquals(fromGallery, fromCamera);

        // a cancelled pick changes nothing; without the permissions only a message shows
        p.profileImage.performClick();
        p.bottomSheetDialog.findViewById(R.id.btnGallery).performClick();
        // A cancelled gallery result leaves URL_PROFILE as the camera upload set it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Screens.settle();
        assertEquals(fromCamera, p.appStorage.prefs.getString("URL_PROFILE", ""));
        // With both permissions denied, each button shows only its permission message, and no
        // activity is started for a result.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        p.profileImage.performClick();
        p.bottomSheetDialog.findViewById(R.id.btnCamera).performClick();
        assertEquals(main.getString(R.string.error_camera_permission), snack(main));
        p.profileImage.performClick();
        p.bottomSheetDialog.findViewById(R.id.btnGallery).performClick();
        assertEquals(main.getString(R.string.error_storage_permission), snack(main));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        Main main = profileTab();
        main.profileFragment.logoutLayout.performClick();
        // Confirming with the dialog's positive button logs out: Login is started and Main
        // finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        Screens.settle();
        assertEquals(Login.class.getName(), next(main));
        assertTrue(main.isFinishing());
    }

    /** AccountDetails as the profile's entry opens it. */
    static AccountDetails accountDetails(Main main) {
        // Uses the for-result intent the profile builds, so the activity receives the gender and
        // phone extras.
        main.profileFragment.accountSettings.performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AccountDetails.class, intent).setup().get();
    }

    @Test
    public void accountDetailsSavesTheBiodataAndTheProfileShowsIt() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        Main main = profileTab();
        AccountDetails details = accountDetails(main);
        assertEquals("Budi Santoso", text(details.fullnameInput));
        assertEquals("081234567890", text(details.phoneInput));
        // The gender extra L checks the male radio. Saving with the female radio is read back by
        // the profile as P.
        assertTrue(details.maleRadio.isChecked());
        try {
            details.fullnameInput.setText("Budi Santoso Putra");
            details.phoneInput.setText("081355577799");
            details.femaleRadio.setChecked(true);
            details.saveButton.performClick();
            // Save is disabled while the request runs and is enabled again after settle.
            assertFalse(details.saveButton.isEnabled());
            Screens.settle();
            assertEquals(details.getString(R.string.successfully_updated), snack(details));
            assertTrue(details.saveButton.isEnabled());
            // The profile fragment in Main picks up the new name, gender and phone without being
            // reopened.
            assertEquals("Budi Santoso Putra", text(main.profileFragment.fullName));
            assertEquals("P", main.profileFragment.gender);
            assertEquals("081355577799", main.profileFragment.phoneNumber);
        } finally {
            // The finally block saves the original biodata back even when an assert fails, so
            // later tests see this account's starting values.
            details.fullnameInput.setText("Budi Santoso");
            details.phoneInput.setText("081234567890");
            details.maleRadio.setChecked(true);
            details.saveButton.performClick();
            Screens.settle();
        }
    }

    @Test
    public void accountDetailsChecksTheFieldsAndChangesThePassword() throws Exception {
        Screens.signIn("sari@example.com", "bacabuku2024");
        Main main = profileTab();
        AccountDetails details = accountDetails(main);
        // A space-only name, an empty phone and the password abcdefgh are each rejected, although
        // the retype matches. All three errors are set by one click.
        details.fullnameInput.setText(" ");
        details.phoneInput.setText("");
        details.passwordInput.setText("abcdefgh");
        details.retypePasswordInput.setText("abcdefgh");
        details.saveButton.performClick();
        assertEquals(details.getString(R.string.validate_fullname), details.fullnameInput.getError().toString());
        assertEquals(details.getString(R.string.validate_phone), details.phoneInput.getError().toString());
        assertEquals(details.getString(R.string.validate_password), details.passwordInput.getError().toString());
        details.fullnameInput.setText("Sari Wulandari");
        details.phoneInput.setText("081298765432");
        details.passwordInput.setText("bacalagi77");
        details.retypePasswordInput.setText("bacalagi78");
        details.saveButton.performClick();
        // A retype that differs in one character sets the error on the retype field, and save
        // stays enabled.
        assertEquals(details.getString(R.string.validate_retype_password), details.retypePasswordInput.getError().toString());
        assertTrue(details.saveButton.isEnabled());

        details.retypePasswordInput.setText("bacalagi77");
        details.saveButton.performClick();
        Screens.settle();
        try {
            assertEquals(details.getString(R.string.password_updated), snack(details));
            // A new Login with the changed password shows no warning and finishes, which shows
            // that the server stored the password.
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            Screens.settle();
            login.usernameField.setText("sari@example.com");
            login.passwordField.setText("bacalagi77");
            login.loginButton.performClick();
            Screens.settle();
            assertEquals(View.GONE, login.warningBox.getVisibility());
            assertTrue(login.isFinishing());
        } finally {
            // Saving the original password back in finally keeps later sign-ins of this account
            // working.
            details.passwordInput.setText("bacabuku2024");
            details.retypePasswordInput.setText("bacabuku2024");
            details.saveButton.performClick();
            Screens.settle();
        }
    }

    @Test
    public void donationProfileLoadsAndSavesWithANewPhoto() throws Exception {
        Screens.signIn("sari@example.com", "bacabuku2024");
        EditDonationProfile edit = Robolectric.buildActivity(EditDonationProfile.class).setup().get();
        Screens.settle();
        // mainLayout becomes visible once the donation profile has loaded.
        assertEquals(View.VISIBLE, edit.mainLayout.getVisibility());
        assertEquals("Sari Wulandari", text(edit.fullNameField));
        String position = text(edit.positionField);
        assertFalse(position.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.profileImage.performClick();
        edit.imageChooserSheet.findViewById(R.id.btnGallery).performClick();
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/43");
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image(Color.RED)));
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // hasPhoto is already set when the gallery result is handled, before any save or settle.
        assertTrue(edit.hasPhoto);
        edit.positionField.setText("Guru Bahasa");
        edit.saveButton.performClick();
        // The progress layout shows while the save request is pending.
        assertEquals(View.VISIBLE, edit.progressLayout.getVisibility());
        Screens.settle();
        assertEquals("Profil donasi disimpan", snack(edit));
        assertEquals(View.VISIBLE, edit.mainLayout.getVisibility());

        // Reopening the screen reads the saved position back from the server.
        EditDonationProfile again = Robolectric.buildActivity(EditDonationProfile.class).setup().get();
        Screens.settle();
        assertEquals("Guru Bahasa", text(again.positionField));
        UserDonationList donors = Robolectric.buildActivity(UserDonationList.class).setup().get();
        Screens.settle();
        String photo = null;
        // The donor list is searched by name for this account's photo. It must be an uploaded
        // https file under donatur/ whose name starts with 1-.
        for (HashMap<String, String> donor : donors.items) if (donor.get("nama").equals("Sari Wulandari")) photo = donor.get("foto");
        assertTrue(photo, photo.matches("https://.*/donatur/1-.*\\.jpg"));
        // Saves back the position read at the start of the test.
        again.positionField.setText(position);
        again.saveButton.performClick();
        Screens.settle();
    }

    @Test
    public void donationProfileNeedsEveryField() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        EditDonationProfile edit = Robolectric.buildActivity(EditDonationProfile.class).setup().get();
        Screens.settle();
        assertEquals(View.VISIBLE, edit.mainLayout.getVisibility());
        // An empty position and a space-only description each get their own error. The progress
        // layout stays hidden, so no save starts.
        edit.fullNameField.setText("Budi");
        edit.positionField.setText("");
        edit.descriptionField.setText(" ");
        edit.saveButton.performClick();
        assertEquals(edit.getString(R.string.validate_position), edit.positionField.getError().toString());
        assertEquals(edit.getString(R.string.validate_description), edit.descriptionField.getError().toString());
        assertEquals(View.GONE, edit.progressLayout.getVisibility());
    }
}
