package id.weldelin.kbk1911494;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.books.NewsFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import id.weldelin.kbk1911494.main.BookRequest;
import id.weldelin.kbk1911494.main.Main;
import id.weldelin.kbk1911494.main.NewsDetail;
import id.weldelin.kbk1911494.main.NotificationDetailPage;
import id.weldelin.kbk1911494.main.ReadingPartner;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import id.weldelin.kbk1911494.utilities.WeldelinMessagingService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import server.LibraryServer;

/** Reading partners, news, book requests and push messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialTest {

    static final String SARI_QR = "WL1911494-2-SARI4M";

    @Before
    public void setUp() throws Exception {
        Screens.start();
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null); // an earlier test's snackbar never times out
        AppStorageHelper.instance = null; // a fresh install: no session or settings from an earlier test
    }

    /** The first view of a type in a tree. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of the snackbar showing on the activity, or null. */
    static String snack(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<TextView> shown = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text, shown);
        return shown.isEmpty() ? null : shown.get(shown.size() - 1).getText().toString();
    }

    static void collect(View view, int id, List<TextView> out) {
        if (view.getId() == id) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    /** The rows a list shows, laid out at the screen's size. */
    static List<View> rows(Activity activity, RecyclerView list) throws Exception {
        Screens.png(activity, activity.getClass().getSimpleName());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Hands a scanned text to the BarcodeCallback the open scanner dialog registered, as the camera's decoder does. */
    static void scan(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        DecoratedBarcodeView view = find(dialog.getWindow().getDecorView(), DecoratedBarcodeView.class);
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    static List<String> names(List<HashMap<String, String>> rows) {
        List<String> names = new ArrayList<>();
        for (HashMap<String, String> row : rows) names.add(row.get("nama"));
        return names;
    }

    /** Delivers a push with these data fields to the app's messaging service. */
    static WeldelinMessagingService push(String... keysAndValues) {
        WeldelinMessagingService service = Robolectric.buildService(WeldelinMessagingService.class).create().get();
        RemoteMessage.Builder message = new RemoteMessage.Builder("1911494@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) message.addData(keysAndValues[i], keysAndValues[i + 1]);
        service.onMessageReceived(message.build());
        return service;
    }

    /** Opens the reading partners with the camera granted (the scanner's beep off: the host plays no sound). */
    static ReadingPartner partners() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ReadingPartner rp = Robolectric.buildActivity(ReadingPartner.class).setup().get();
        rp.scanHelper.setBeepEnabled(false);
        Screens.settle();
        return rp;
    }

    @Test
    public void readingPartnerAddsScannedFriendAndRemovesThem() throws Exception {
        Screens.signIn("dodi@example.com", "perpustakaan1");
        ReadingPartner rp = partners();
        assertEquals(View.VISIBLE, rp.emptyLayout.getVisibility());

        rp.addButton.performClick();
        scan(SARI_QR);
        Screens.settle();
        assertEquals(rp.getString(R.string.friend_added), snack(rp));
        List<View> rows = rows(rp, rp.friendsRecycler);
        assertEquals(1, rows.size());
        assertEquals("Sari Wulandari", ((TextView) rows.get(0).findViewById(R.id.fullname)).getText().toString());

        rows.get(0).findViewById(R.id.btnSend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Screens.settle();
        assertEquals(0, rp.friends.size());
        assertEquals(View.VISIBLE, rp.emptyLayout.getVisibility());
        assertEquals(rp.getString(R.string.empty_reading_partner), rp.emptyText.getText().toString());
    }

    @Test
    public void readingPartnerRejectsUnknownOwnAndRepeatedCodesAndNeedsTheCamera() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        ReadingPartner rp = partners();
        assertEquals(View.VISIBLE, rp.refreshLayout.getVisibility());
        int before = rp.friends.size();
        String[][] cases = {{"XYZ", "Kode QR tidak dikenal"}, {"WL1911494-1-BUDI7K", "Itu kode QR Anda sendiri"},
                {SARI_QR, "Sari Wulandari sudah menjadi teman baca Anda"}};
        for (String[] c : cases) {
            shadowOf(rp).clickMenuItem(R.id.addUser);
            scan(c[0]);
            Screens.settle();
            assertEquals(c[1], snack(rp));
        }
        assertEquals(before, rp.friends.size());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Dialog last = ShadowDialog.getLatestDialog();
        shadowOf(rp).clickMenuItem(R.id.addUser);
        assertEquals(rp.getString(R.string.error_camera_permission), snack(rp));
        assertTrue(last == ShadowDialog.getLatestDialog());
    }

    @Test
    public void newsShowsHighlightAndRowsAndOpensTheStory() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Screens.settle();
        main.bottomNav.setSelectedItemId(R.id.menuNews);
        NewsFragment news = main.categoryFragment;
        Screens.settle();
        List<View> rows = rows(main, news.recyclerView);
        assertEquals(3, news.adapter.getItemCount());
        assertEquals(1, news.adapter.getItemViewType(0));
        assertEquals(2, news.adapter.getItemViewType(1));
        assertEquals("Pekan Literasi 2024 Dibuka", ((TextView) rows.get(0).findViewById(R.id.newsTitle)).getText().toString());
        assertEquals("Koleksi Buku Anak Bertambah", ((TextView) rows.get(1).findViewById(R.id.newsTitle)).getText().toString());

        rows.get(1).findViewById(R.id.container).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetail.class.getName(), open.getComponent().getClassName());
        NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, open).setup().get();
        assertEquals("Koleksi Buku Anak Bertambah", detail.titleView.getText().toString());
        assertEquals("2024-05-20", detail.dateView.getText().toString());
        assertTrue(detail.contentView.getText().toString().startsWith("Berkat para donatur"));

        // a refresh starts again at page 1 and replaces the list
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(news.swipeRefreshLayout, "mListener");
        refresh.onRefresh();
        assertEquals(View.VISIBLE, news.progressLayout.getVisibility());
        Screens.settle();
        assertEquals(1, news.currentPage);
        assertEquals(3, news.adapter.getItemCount());
        assertEquals(View.VISIBLE, news.swipeRefreshLayout.getVisibility());
    }

    @Test
    public void newsDetailLoadsTheStoryOfADeepLink() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("weldelin://kbk1911494/news?id=3"));
        assertEquals(NewsDetail.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, link).setup().get();
        Screens.settle();
        assertEquals("Jam Layanan Selama Libur Nasional", detail.titleView.getText().toString());
        assertEquals("2024-04-08 10:00:00", detail.dateView.getText().toString());
        assertEquals("Humas", detail.ownerView.getText().toString());
        assertTrue(detail.contentView.getText().toString().startsWith("Layanan digital tetap buka"));

        Robolectric.buildActivity(NewsDetail.class, new Intent(Intent.ACTION_VIEW, Uri.parse("weldelin://kbk1911494/news?id=99"))).setup();
        Screens.settle();
        assertEquals("Berita tidak ditemukan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookRequestIsSubmittedAndTheFormCleared() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        BookRequest form = Robolectric.buildActivity(BookRequest.class).setup().get();
        form.titleInput.setText("Sejarah Kopi Nusantara");
        form.authorInput.setText("Prawoto Indarto");
        form.publisherInput.setText("Gramedia");
        form.yearInput.setText("2019");
        form.submitButton.performClick();
        Screens.settle();
        assertEquals(form.getString(R.string.successfully_submitted), snack(form));
        assertEquals("", form.titleInput.getText().toString());
        assertEquals(View.VISIBLE, form.scrollView.getVisibility());
        assertEquals(View.GONE, form.warningLayout.getVisibility());
    }

    @Test
    public void bookRequestNeedsTitleAndAuthorAndShowsTheServersRefusal() throws Exception {
        Screens.signIn("sari@example.com", "bacabuku2024");
        BookRequest form = Robolectric.buildActivity(BookRequest.class).setup().get();
        form.titleInput.setText("   ");
        form.submitButton.performClick();
        assertEquals(form.getString(R.string.warning_book_title), form.titleInput.getError().toString());
        assertEquals(form.getString(R.string.warning_author_name), form.authorInput.getError().toString());
        assertEquals(View.GONE, form.progressLayout.getVisibility());

        form.titleInput.setText("Pengantar Ekonomi Digital");
        form.authorInput.setText("Rina Hartati");
        form.submitButton.performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, form.warningLayout.getVisibility());
        assertEquals("Buku \"Pengantar Ekonomi Digital\" sudah ada di koleksi perpustakaan", form.warningText.getText().toString());
        assertEquals("Pengantar Ekonomi Digital", form.titleInput.getText().toString());
        form.retryButton.performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void pushShowsANotificationOnItsChannelAndKeepsItForTheDetailPage() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        push("id_notification", "701", "title", "Pembayaran diterima", "body", "Donasi PO-1 sudah lunas",
                "android_uri", "weldelin://kbk1911494/news?id=1");
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("BOOKSHELF", n.getChannelId());
        assertNotNull(manager.getNotificationChannel("BOOKSHELF"));
        assertEquals("Pembayaran diterima", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Donasi PO-1 sudah lunas", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("weldelin://kbk1911494/news?id=1", shadowOf(n.contentIntent).getSavedIntent().getDataString());

        NotificationDetailPage page = Robolectric.buildActivity(NotificationDetailPage.class,
                new Intent().putExtra("id_notification", "701")).setup().get();
        String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Pembayaran diterima") && html.contains("Donasi PO-1 sudah lunas"));
        assertEquals(View.GONE, page.warningLayout.getVisibility());

        // without android_uri it is kept but not shown; an unknown id shows the warning
        push("id_notification", "702", "title", "Info", "body", "Tanpa tautan");
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        page = Robolectric.buildActivity(NotificationDetailPage.class, new Intent().putExtra("id_notification", "702")).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Tanpa tautan"));
        page = Robolectric.buildActivity(NotificationDetailPage.class, new Intent().putExtra("id_notification", "703")).setup().get();
        assertEquals(View.VISIBLE, page.warningLayout.getVisibility());
    }

    @Test
    public void dataPushesReloadPartnersAndRelayAnnotations() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        ReadingPartner rp = partners();
        List<String> names = names(rp.friends);
        // a partner who removed this user on their side still shows until their push arrives
        HashMap<String, String> gone = new HashMap<>();
        gone.put("nama", "Teman Lama");
        rp.friends.add(gone);
        push("type", "BROADCAST_FRIEND_REMOVE", "qr", "WL1911494-9-LAMA00");
        Screens.settle();
        assertEquals(names, names(rp.friends));

        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(rp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("BROADCAST_NEW_ANNOTATION"));
        push("type", "BROADCAST_NEW_ANNOTATION", "id_content", "5", "url", "https://weldelin.id/a.json", "filename", "a.json");
        push("title", "no type");
        assertEquals(1, got.size());
        assertEquals("5", got.get(0).getStringExtra("id_content"));
        assertEquals("https://weldelin.id/a.json", got.get(0).getStringExtra("url"));
        assertEquals("a.json", got.get(0).getStringExtra("filename"));
    }

    @Test
    public void newTokenIsStoredForThePushesToTheUser() throws Exception {
        Screens.signIn("sari@example.com", "bacabuku2024");
        Robolectric.buildService(WeldelinMessagingService.class).create().get().onNewToken("fcm-sari-6");
        Screens.settle();

        Screens.signIn("dodi@example.com", "perpustakaan1");
        ReadingPartner rp = partners();
        rp.addButton.performClick();
        scan(SARI_QR);
        Screens.settle();
        List<Map<String, Object>> pushes = LibraryServer.instance().pushes();
        Map<String, Object> last = pushes.get(pushes.size() - 1);
        assertEquals("2", last.get("id_user"));
        assertEquals("fcm-sari-6", last.get("fcm_token"));

        // leaves Dodi without partners again
        rows(rp, rp.friendsRecycler).get(0).findViewById(R.id.btnSend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Screens.settle();
        assertEquals(0, rp.friends.size());
    }
}
