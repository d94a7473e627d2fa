/*
 * Exercises reading partners added by QR scan, the news list and deep-linked stories, the
 * book-request form, and push messages under Robolectric with native graphics, so views are really
 * measured and drawn. Shared helpers walk view trees to find views, read the newest snackbar, feed
 * a scan straight into the callback the scanner dialog registered, and deliver a push by building
 * a RemoteMessage and handing it to a freshly created messaging service. Each test signs in
 * through Screens.signIn first, and each server call is followed by Screens.settle before its
 * result is asserted. Tests that add a partner remove them again, so the accounts' partner lists
 * are the same for later tests.
 */
package id.weldelin.kbk1911494;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.*;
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
import com.journeyapps.barcodescanner.*;
import id.weldelin.kbk1911494.main.*;
import id.weldelin.kbk1911494.utilities.WeldelinMessagingService;
import java.time.Duration;
import java.util.*;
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

    /**
     * The tests expect this scanned text to resolve to an existing member's account. The last test
     * expects the push it triggers to go to id_user "2".
     */
    static final String SARI_QR = "WL1911494-2-SARI4M";

    @Before
    public void setUp() throws Exception {
        // Runs before each test so state from an earlier test in the same JVM does not leak in.
        fresh();
    }

    /** A fresh install: the singletons an earlier test in this JVM left behind are dropped. */
    static void fresh() throws Exception {
        Screens.start();
    }

    /** The views of a type (and id, unless 0) in a tree, in drawing order. */
    static <T extends View> List<T> all(View view, Class<T> type, int id, List<T> out) {
        // Adds the view itself before its children, so the list comes out in pre-order, which is
        // drawing order. An id of 0 matches any id.
        if (type.isInstance(view) && (id == 0 || view.getId() == id)) out.add(type.cast(view));
        // The instanceof check in the loop condition means a plain View just ends the loop, and
        // children are visited in index order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), type, id, out);
        return out;
    }

    /** The text of the newest snackbar on the activity, or null. */
    static String snack(Activity activity) {
        // Advances the main looper's clock by 600 ms, so a snackbar that replaced another has
        // finished its animation before the tree is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // a replaced snackbar animates out first
        List<TextView> shown = all(activity.getWindow().getDecorView(), TextView.class, com.google.android.material.R.id.snackbar_text, new ArrayList<>());
        // Later views come later in pre-order, so the last snackbar_text found is the newest. With
        // none found the method returns null, and an assertEquals against a message then fails.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1).getText().toString();
    }

    /** The rows a list shows, laid out at the screen's size. */
    static List<View> rows(Activity activity, RecyclerView list) throws Exception {
        // Screens.png is called first so the list has been laid out at screen size. Only the rows
        // the RecyclerView has attached are returned, which can be fewer than the adapter's item
        // count.
        Screens.png(activity, activity.getClass().getSimpleName());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static String text(View view) {
        // Any view that is not a TextView makes the cast throw ClassCastException.
        return ((TextView) view).getText().toString();
    }

    /** Hands a scanned text to the BarcodeCallback the open scanner dialog registered, as the camera's decoder does. */
    static void scan(String text) {
        // Assumes the latest dialog is the scanner that the add action just opened.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Takes the first DecoratedBarcodeView in the dialog and its inner BarcodeView. The
        // callback is then read from that view's private field and given a QR Result with no raw
        // bytes or points, so no camera frame is decoded.
        BarcodeView view = all(dialog, DecoratedBarcodeView.class, 0, new ArrayList<>()).get(0).getBarcodeView();
        ((BarcodeCallback) ReflectionHelpers.getField(view, "callback")).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    /** Delivers a push with these data fields to the app's messaging service. */
    static void push(String... keysAndValues) {
        // Each call builds one message with this sender address and fills it from the key and
        // value arguments.
        RemoteMessage.Builder message = new RemoteMessage.Builder("1911494@fcm.googleapis.com");
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException at
        // i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) message.addData(keysAndValues[i], keysAndValues[i + 1]);
        // A new service instance is created for each push and onMessageReceived is called
        // directly, as the messaging library would call it.
        Robolectric.buildService(WeldelinMessagingService.class).create().get().onMessageReceived(message.build());
    }

    /** The reading partners with the camera granted (and the scanner's beep off: the host plays no sound). */
    static ReadingPartner partners() {
        // The camera is granted before the activity is built, so its scanner can open without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ReadingPartner rp = Robolectric.buildActivity(ReadingPartner.class).setup().get();
        rp.beepManager.setBeepEnabled(false);
        // Lets the partner list load from the server before a test inspects it.
        Screens.settle();
        return rp;
    }

    static void removeFirst(ReadingPartner rp) throws Exception {
        // The first row's btnSend starts the removal and the dialog's btnOK confirms it. With no
        // rows, get(0) throws.
        rows(rp, rp.friendsRecycler).get(0).findViewById(R.id.btnSend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Screens.settle();
    }

    @Test
    public void readingPartnerAddsScannedFriendAndRemovesThem() throws Exception {
        // This member starts with no partners, which the empty layout confirms.
        Screens.signIn("dodi@example.com", "perpustakaan1");
        ReadingPartner rp = partners();
        assertEquals(View.VISIBLE, rp.emptyLayout.getVisibility());
        rp.addButton.performClick();
        // The scan is fed right after the add button opened the scanner dialog.
        scan(SARI_QR);
        Screens.settle();
        assertEquals(rp.getString(R.string.friend_added), snack(rp));
        List<View> rows = rows(rp, rp.friendsRecycler);
        assertEquals(1, rows.size());
        assertEquals("Sari Wulandari", text(rows.get(0).findViewById(R.id.fullname)));

        // After the only partner is removed, the empty layout comes back with its text, and the
        // account is again without partners.
        removeFirst(rp);
        assertEquals(0, rp.friends.size());
        assertEquals(View.VISIBLE, rp.emptyLayout.getVisibility());
        assertEquals(rp.getString(R.string.empty_reading_partner), text(rp.emptyText));
    }

    @Test
    public void readingPartnerRejectsUnknownOwnAndRepeatedCodesAndNeedsTheCamera() throws Exception {
        // This member already has the scanned code's owner as a partner, so the list is shown and
        // the third case is refused as a repeat.
        Screens.signIn("anggota@example.com", "rahasia123");
        ReadingPartner rp = partners();
        assertEquals(View.VISIBLE, rp.refreshLayout.getVisibility());
        int before = rp.friends.size();
        // Each pair is a scanned text and the snackbar it must produce: an unknown code, the
        // user's own code, and a code already in the list.
        String[][] cases = {{"XYZ", "Kode QR tidak dikenal"}, {"WL1911494-1-BUDI7K", "Itu kode QR Anda sendiri"},
                {SARI_QR, "Sari Wulandari sudah menjadi teman baca Anda"}};
        for (String[] c : cases) {
            // The menu item opens a new scanner dialog on each pass, so scan reads the dialog just
            // opened.
            shadowOf(rp).clickMenuItem(R.id.addUser);
            scan(c[0]);
            Screens.settle();
            assertEquals(c[1], snack(rp));
        }
        // None of the refused codes changed the partner list.
        assertEquals(before, rp.friends.size());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // With the camera denied, the add action only shows the permission snackbar. The latest
        // dialog stays the one from before, which shows that no scanner opened.
        Object last = ShadowDialog.getLatestDialog();
        shadowOf(rp).clickMenuItem(R.id.addUser);
        assertEquals(rp.getString(R.string.error_camera_permission), snack(rp));
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void newsShowsHighlightAndRowsOpensTheStoryAndRefreshes() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Screens.settle();
        // Switching the bottom navigation to news creates or shows Main's news fragment, which
        // loads its first page.
        main.bottomNav.setSelectedItemId(R.id.menuNews);
        NewsFragment news = main.newsFragment;
        Screens.settle();
        List<View> rows = rows(main, news.recyclerView);
        // Three items, where the first has view type 1 (the highlight) and the following one type
        // 2.
        assertEquals(3, news.adapter.getItemCount());
        assertEquals(1, news.adapter.getItemViewType(0));
        assertEquals(2, news.adapter.getItemViewType(1));
        assertEquals("Pekan Literasi 2024 Dibuka", text(rows.get(0).findViewById(R.id.newsTitle)));
        assertEquals("Koleksi Buku Anak Bertambah", text(rows.get(1).findViewById(R.id.newsTitle)));

        // Clicking the second row's container starts NewsDetail for that story.
        rows.get(1).findViewById(R.id.container).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetail.class.getName(), open.getComponent().getClassName());
        // The title, date and content are checked without a settle, so the story reaches
        // NewsDetail through the intent Main built.
        NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, open).setup().get();
        assertEquals("Koleksi Buku Anak Bertambah", text(detail.titleView));
        assertEquals("2024-05-20", text(detail.dateView));
        assertTrue(text(detail.contentView).startsWith("Berkat para donatur"));

        // a refresh starts again at page 1 and replaces the list
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(news.swipeRefreshLayout, "mListener")).onRefresh();
        // The refresh listener is read from the layout's private field and called as a swipe would
        // call it. The progress layout shows at once, before the server answers.
        assertEquals(View.VISIBLE, news.progressLayout.getVisibility());
        Screens.settle();
        // After the refresh the page counter is back at 1 and the count is still 3, so the first
        // page replaced the list rather than being appended.
        assertEquals(1, news.currentPage);
        assertEquals(3, news.adapter.getItemCount());
        assertEquals(View.VISIBLE, news.swipeRefreshLayout.getVisibility());
    }

    @Test
    public void newsDetailLoadsTheStoryOfADeepLink() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("weldelin://kbk1911494/news?id=3"));
        // The manifest resolves this scheme and path to NewsDetail, so links of this form open the
        // story.
        assertEquals(NewsDetail.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Built from the link alone, NewsDetail fetches the story for the query's id from the
        // server, hence the settle.
        NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, link).setup().get();
        Screens.settle();
        assertEquals("Jam Layanan Selama Libur Nasional", text(detail.titleView));
        assertEquals("2024-04-08 10:00:00", text(detail.dateView));
        assertEquals("Humas", text(detail.ownerView));
        assertTrue(text(detail.contentView).startsWith("Layanan digital tetap buka"));

        // An id the server does not know ends in a toast rather than a story.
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
        // Title, author, publisher and year are all filled, so the request goes to the server.
        form.submitButton.performClick();
        Screens.settle();
        assertEquals(form.getString(R.string.successfully_submitted), snack(form));
        // After success the title is emptied for a new request, and the form shows with the
        // warning hidden.
        assertEquals("", text(form.titleInput));
        assertEquals(View.VISIBLE, form.scrollView.getVisibility());
        assertEquals(View.GONE, form.warningLayout.getVisibility());
    }

    @Test
    public void bookRequestNeedsTitleAndAuthorAndShowsTheServersRefusal() throws Exception {
        Screens.signIn("sari@example.com", "bacabuku2024");
        BookRequest form = Robolectric.buildActivity(BookRequest.class).setup().get();
        // A title of only spaces counts as empty and the author is empty, so both errors show from
        // one click. The progress layout stays hidden, so nothing is sent.
        form.titleInput.setText("   ");
        form.submitButton.performClick();
        assertEquals(form.getString(R.string.warning_book_title), form.titleInput.getError().toString());
        assertEquals(form.getString(R.string.warning_author_name), form.authorInput.getError().toString());
        assertEquals(View.GONE, form.progressLayout.getVisibility());

        // The server refuses a title it already holds. The warning quotes the title, the form
        // keeps it, and the retry button closes the screen.
        form.titleInput.setText("Pengantar Ekonomi Digital");
        form.authorInput.setText("Rina Hartati");
        form.submitButton.performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, form.warningLayout.getVisibility());
        assertEquals("Buku \"Pengantar Ekonomi Digital\" sudah ada di koleksi perpustakaan", text(form.warningText));
        assertEquals("Pengantar Ekonomi Digital", text(form.titleInput));
        form.retryButton.performClick();
        assertTrue(form.isFinishing());
    }

    static String page(String id) {
        // Opens the notification detail page for the id without any settle, so the page reads what
        // the push handler kept. It returns null when the page shows its warning for an unknown
        // id, and otherwise the HTML last handed to loadDataWithBaseURL.
        NotificationDetailPage page = Robolectric.buildActivity(NotificationDetailPage.class, new Intent().putExtra("id_notification", id)).setup().get();
        if (page.warningLayout.getVisibility() == View.VISIBLE) return null;
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void pushShowsANotificationOnItsChannelAndKeepsItForTheDetailPage() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A push with title, body, id and android_uri.
        push("id_notification", "701", "title", "Pembayaran diterima", "body", "Donasi PO-1 sudah lunas", "android_uri", "weldelin://kbk1911494/news?id=1");
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        // It is posted on the BOOKSHELF channel, and that channel exists on the manager.
        assertEquals("BOOKSHELF", n.getChannelId());
        assertNotNull(manager.getNotificationChannel("BOOKSHELF"));
        assertEquals("Pembayaran diterima", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Donasi PO-1 sudah lunas", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens the push's android_uri as the intent's data.
        assertEquals("weldelin://kbk1911494/news?id=1", shadowOf(n.contentIntent).getSavedIntent().getDataString());
        String html = page("701");
        assertTrue(html.contains("Pembayaran diterima") && html.contains("Donasi PO-1 sudah lunas"));

        // without android_uri it is kept but not shown; an unknown id shows the warning
        push("id_notification", "702", "title", "Info", "body", "Tanpa tautan");
        // A push without android_uri posts nothing, so the count stays at 1, yet its content is
        // still kept for the detail page.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertTrue(page("702").contains("Tanpa tautan"));
        assertNull(page("703"));
    }

    @Test
    public void dataPushesReloadPartnersAndRelayAnnotations() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        ReadingPartner rp = partners();
        // A copy of the list as loaded, to compare with after the reload.
        List<HashMap<String, String>> friends = new ArrayList<>(rp.friends);
        // a partner who removed this user on their side shows until their push arrives
        rp.friends.add(new HashMap<>(Collections.singletonMap("nama", "Teman Lama")));
        // A friend-remove push makes the open ReadingPartner reload from the server. Equality with
        // the saved copy shows the stale local row is gone and the list is otherwise unchanged.
        push("type", "BROADCAST_FRIEND_REMOVE", "qr", "WL1911494-9-LAMA00");
        Screens.settle();
        assertEquals(friends, rp.friends);

        List<Intent> got = new ArrayList<>();
        // Listens on LocalBroadcastManager for the action the annotation push is relayed under.
        LocalBroadcastManager.getInstance(rp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("BROADCAST_NEW_ANNOTATION"));
        push("type", "BROADCAST_NEW_ANNOTATION", "id_content", "5", "url", "https://weldelin.id/a.json", "filename", "a.json");
        // A push without a type relays nothing, so only the annotation push reaches the receiver.
        push("title", "no type");
        Screens.settle();
        assertEquals(1, got.size());
        // The relayed intent carries the push's id_content, url and filename as string extras.
        assertEquals("5", got.get(0).getStringExtra("id_content"));
        assertEquals("https://weldelin.id/a.json", got.get(0).getStringExtra("url"));
        assertEquals("a.json", got.get(0).getStringExtra("filename"));
    }

    @Test
    public void newTokenIsStoredForThePushesToTheUser() throws Exception {
        Screens.signIn("sari@example.com", "bacabuku2024");
        // onNewToken is called while the member is signed in, and the settle lets the token reach
        // the server.
        Robolectric.buildService(WeldelinMessagingService.class).create().get().onNewToken("fcm-sari-6");
        Screens.settle();
        Screens.signIn("dodi@example.com", "perpustakaan1");
        ReadingPartner rp = partners();
        rp.addButton.performClick();
        scan(SARI_QR);
        Screens.settle();
        // The server records the pushes it sends, and the newest is the one caused by the scan
        // above. It names the scanned member's id_user and the token just stored for them.
        List<Map<String, Object>> pushes = LibraryServer.instance().pushes();
        Map<String, Object> last = pushes.get(pushes.size() - 1);
        assertEquals("2", last.get("id_user"));
        assertEquals("fcm-sari-6", last.get("fcm_token"));
        // Removing the partner again leaves this account with no partners, which the first partner
        // test expects when it starts.
        removeFirst(rp); // Dodi without partners again
        assertEquals(0, rp.friends.size());
    }
}
