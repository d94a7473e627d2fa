/*
 * Robolectric tests of Main beyond its home list: which fragment the bottom navigation shows, the
 * donation tab appearing only after Splash's version check, the header logo and cart badge, the
 * search and QR-scan menus, and the requests made for a push token and for a failed book return.
 * HomeTest's static helpers are imported so sign-in, started() and screen() work the same way
 * here. Scans are simulated by posting a decode-succeeded message to the BarcodeView's private
 * result handler, and the Speaker shadow keeps BeepManager from opening a sound file. Requests are
 * observed by wrapping main.api.httpClient in an interceptor that records each one.
 */
package id.weldelin.kbk1911494;

import static id.weldelin.kbk1911494.HomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callbacks.FirebaseTokenListener;
import com.google.android.gms.tasks.Tasks;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.*;
import id.weldelin.kbk1911494.main.*;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import okhttp3.FormBody;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main: bottom navigation, header logo, cart badge, search and scan menus, push token, failed-return report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        Screens.start();
        AppStorageHelper.instance = null; // a fresh process: no helper left from another test
    }

    /** Splash's version check: donation mode from the server's fitur_donasi, and the header logo's URL. */
    static void checkAppVersion() {
        // Calls checkAppVersion directly on a started Splash, settles so the reply is stored, then
        // drains whatever Splash started so the caller's next started() begins clean.
        Robolectric.buildActivity(Splash.class).setup().get().checkAppVersion();
        Screens.settle();
        started();
    }

    /**
     * The device's speaker: the scanner's beep sounds nothing here (Robolectric can't close the beep's raw file
     * descriptor on JDK 17 unless the test JVM opens java.base/java.io to it).
     */
    @Implements(BeepManager.class)
    public static class Speaker {
        @Implementation
        public MediaPlayer playBeepSound() {
            return null;
        }
    }

    /** The scanner's camera decoding a QR code with this text. */
    static void scan(Dialog scanner, String text) throws Exception {
        // The decorated view wraps the BarcodeView that owns the camera and the decoding
        // callbacks.
        BarcodeView camera = ((DecoratedBarcodeView) scanner.findViewById(R.id.decoratedBarcodeView)).getBarcodeView();
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        // Reads BarcodeView's private result handler by reflection and posts it the same message a
        // successful decode sends: a QR Result with the given text and no raw bytes or points,
        // delivered when settle runs the looper.
        Message.obtain((Handler) handler.get(camera), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        Screens.settle();
    }

    @Test
    public void bottomNavigationSwitchesTabsAndOffersDonationOnlyInDonationMode() {
        Main main = home("anggota@example.com", "rahasia123");
        // Before any version check the donation item stays hidden.
        assertFalse(main.bottomNav.getMenu().findItem(R.id.menuDonation).isVisible());
        Fragment[] tabs = {main.newsFragment, main.bookshelfFragment, main.profileFragment, main.homeFragment};
        // Parallel to tabs: items[t] is the menu item that must show tabs[t]; home comes last so
        // the loop ends on the starting tab.
        int[] items = {R.id.menuNews, R.id.menuBookshelf, R.id.menuProfile, R.id.menuHome};
        for (int t = 0; t < tabs.length; t++) {
            main.bottomNav.findViewById(items[t]).performClick();
            Screens.settle();
            assertSame(tabs[t], main.currentFragment);
            // For each tab, exactly the selected fragment is visible and every other one is
            // hidden.
            for (Fragment f : tabs) assertEquals(f == tabs[t], !f.isHidden());
        }

        checkAppVersion(); // the server has donations on
        // A new Main is built after the check so its menu is created with donation mode on.
        main = Robolectric.buildActivity(Main.class).setup().get();
        Screens.settle();
        assertTrue(main.bottomNav.getMenu().findItem(R.id.menuDonation).isVisible());
        main.bottomNav.findViewById(R.id.menuDonation).performClick();
        Screens.settle();
        assertSame(main.donationFragment, main.currentFragment);
        assertFalse(main.donationFragment.isHidden());
        assertTrue(main.homeFragment.isHidden());
    }

    @Test
    public void headerLogoAndCartBadgeCountTheCart() throws Exception {
        Screens.signIn("dodi@example.com", "perpustakaan1");
        checkAppVersion();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Screens.settle();
        // The logo loads in the background, so this polls up to 200 times, 50 ms apart (about 10
        // seconds), idling the main looper each time so delivery callbacks run.
        for (int i = 0; i < 200 && main.headerImage.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("the header logo loads", main.headerImage.getDrawable());

        // another screen puts a book in the cart and says so
        JSONObject[] reply = new JSONObject[1];
        // Adds book 9 to the cart through the api directly; the one-element array lets the
        // anonymous listener hand back the server's reply.
        main.api.postJson("https://library.example/api/wl/setTroli2", new FormBody.Builder().add("id_konten", "9").build(),
                new AppStorageHelper.ResponseListener() {
                    public void onSuccess(JSONObject response) {
                        reply[0] = response;
                    }

                    public void onError(JSONObject response) {
                    }
                }, null);
        Screens.settle();
        // Main refreshes the badge when it receives this broadcast.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("BROADCAST_CART"));
        Screens.settle();
        assertEquals(View.VISIBLE, main.cartBadge.getVisibility());
        // The badge must show the jumlah count from the cart reply.
        assertEquals(String.valueOf(reply[0].getInt("jumlah")), main.cartBadge.getText().toString());
        main.cartActionView.performClick();
        assertEquals(DonationCart.class.getName(), screen(started()));
    }

    @Test
    @Config(shadows = Speaker.class)
    public void searchOpensSearchPageAndScanOpensTheScannedLink() throws Exception {
        Main main = home("anggota@example.com", "rahasia123");
        shadowOf(main).clickMenuItem(R.id.searchMenu);
        assertEquals(SearchPage.class.getName(), screen(started()));

        shadowOf(main).clickMenuItem(R.id.scanMenu);
        // Without camera permission the scan menu only shows a toast and opens no scanner.
        assertEquals(main.getString(R.string.error_camera_permission), ShadowToast.getTextOfLatestToast());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(main).clickMenuItem(R.id.scanMenu);
        Dialog scanner = ShadowDialog.getLatestDialog();
        assertTrue(scanner.isShowing());
        // A code on the api's own host is sent to the server, which answers with a deep link.
        scan(scanner, "https://library.example/api/wl/scan/PAMERAN2024");
        assertFalse(scanner.isShowing());
        Intent link = started();
        assertEquals(Intent.ACTION_VIEW + " weldelin://kbk1911494/detailbook?id=1", link.getAction() + " " + link.getDataString());
        // The deep link resolves through the manifest to DetailBook.
        assertEquals(DetailBook.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        shadowOf(main).clickMenuItem(R.id.scanMenu);
        scan(ShadowDialog.getLatestDialog(), "https://library.example/api/wl/scan/BUKAN-PROMO");
        // An unknown code produces a toast that names it, and nothing is started.
        assertEquals("Kode QR BUKAN-PROMO tidak dikenali", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    @Config(shadows = Speaker.class)
    public void aCodeFromElsewhereIsNotRequestedAndClosingTheScannerStopsTheCamera() throws Exception {
        Main main = home("anggota@example.com", "rahasia123");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<String> sent = new ArrayList<>();
        // An application interceptor records the URL of every request the screen makes from here
        // on.
        main.api.httpClient = main.api.httpClient.newBuilder().addInterceptor(chain -> {
            sent.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        }).build();
        shadowOf(main).clickMenuItem(R.id.scanMenu);
        // This link is on a different host from the api, so the scanner must reject it without a
        // request.
        scan(ShadowDialog.getLatestDialog(), "https://store.example/api/wl/scan/PAMERAN2024");
        assertEquals(main.getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty()); // the session's headers went nowhere
        assertNull(started());

        shadowOf(main).clickMenuItem(R.id.scanMenu);
        Dialog scanner = ShadowDialog.getLatestDialog();
        BarcodeView camera = ((DecoratedBarcodeView) scanner.findViewById(R.id.decoratedBarcodeView)).getBarcodeView();
        // The camera is open while the scanner shows; closing the dialog must release it.
        assertNotNull(camera.getCameraInstance());
        scanner.findViewById(R.id.btnCloseMenu).performClick();
        assertFalse(scanner.isShowing());
        assertNull(camera.getCameraInstance());
    }

    @Test
    public void pushTokenAndFailedReturnReachTheServer() {
        Main main = home("anggota@example.com", "rahasia123");
        List<String> sent = new ArrayList<>(); // "path field=value reply" of each request
        main.api.httpClient = main.api.httpClient.newBuilder().addInterceptor(chain -> {
            okhttp3.Response response = chain.proceed(chain.request());
            // Every request recorded here is form-encoded, so the cast holds; only its first field
            // is recorded.
            FormBody body = (FormBody) chain.request().body();
            // peekBody reads up to 4096 bytes without consuming the response, so the app still
            // gets the full body.
            sent.add(chain.request().url().encodedPath() + " " + body.name(0) + "=" + body.value(0) + " " + response.peekBody(4096).string());
            return response;
        }).build();

        // A task that completed with an exception stands for a failed token fetch.
        new FirebaseTokenListener(main).onComplete(Tasks.forException(new IOException("no Google services here")));
        Screens.settle();
        assertTrue(sent.isEmpty()); // a failed token request sends nothing
        // A successful task hands its token to the listener, which must send it in one request.
        new FirebaseTokenListener(main).onComplete(Tasks.forResult("fcm-token-budi"));
        Screens.settle();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).startsWith("/api/wl/updateFirebaseToken token=fcm-token-budi "));
        assertTrue(sent.get(0), sent.get(0).contains("Token notifikasi disimpan"));

        // Main answers this broadcast by reporting return 42 to the server.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("BROADCAST_RETURN_BOOK").putExtra("id_baca", "42"));
        Screens.settle();
        assertEquals(2, sent.size());
        assertTrue(sent.get(1), sent.get(1).startsWith("/api/wl/bookReturnError id_baca=42 "));
        assertTrue(sent.get(1), sent.get(1).contains("\"code\":200"));
    }
}
