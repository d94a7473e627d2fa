/*
 * Robolectric tests that drive the book detail screen and the full review page against the backend
 * reached through AppStorageHelper's HTTP client. Each test signs in through Screens, opens
 * DetailBook by an "id_konten" extra or by a view link with an id query, calls Screens.settle and
 * then reads the activity's public views and fields. Two kinds of state outlive a single screen:
 * the shared AppStorageHelper.instance client, which detailReply and StartTest.unreachable replace
 * and the test later sets back, and the loans and reviews kept by the server. Borrowing tests
 * therefore give their loans back in finally blocks, so later tests find the seeded stock.
 */
package id.weldelin.kbk1911494;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import id.weldelin.kbk1911494.main.DetailBook;
import id.weldelin.kbk1911494.main.PublisherContent;
import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.main.ReviewPage;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Book detail (issue 11): data, rating, reviews, borrowing and reading. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookDetailTest {

    /**
     * Runs before every test, so each one starts from whatever Screens.start sets up.
     */
    @Before
    public void startBackend() throws Exception {
        Screens.start();
    }

    /**
     * Takes the book id as a string because it travels as the "id_konten" extra; the caller gets
     * the activity only after Screens.settle has run.
     */
    private static DetailBook open(String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailBook.class).putExtra("id_konten", bookId);
        // setup() takes the activity through create, start and resume, so the detail request has
        // been issued by the time settle is called.
        DetailBook book = Robolectric.buildActivity(DetailBook.class, intent).setup().get();
        Screens.settle();
        return book;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /**
     * Walks the tree depth first in child order, so the result follows the on-screen order of
     * rows. Every TextView, including subclasses such as buttons and edit fields, adds its text
     * plus a newline, which is why assertions look for "name\ntext\n" pairs.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Compares by the drawable's simple class name, so a placeholder and a loaded cover can be
     * told apart without knowing the image.
     */
    private static String cover(DetailBook book) {
        return book.coverView.getDrawable().getClass().getSimpleName();
    }


    @Test
    public void showsTheBookWithCoverSynopsisRelatedBooksAndPublisherLink() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        DetailBook book = open("1");
        assertEquals(View.VISIBLE, book.refreshLayout.getVisibility());
        assertEquals("Senja di Pelabuhan Sunda Kelapa", text(book.titleView));
        assertEquals("Rina Marlina", text(book.authorView));
        assertEquals("Pustaka Nusantara", text(book.publisherView));
        assertEquals("3 halaman", text(book.pageView));
        // Accepts any count from 0 to 3, since other tests borrow and return copies; the total
        // after the slash stays 3.
        assertTrue(text(book.stockView), text(book.stockView).matches("[0-3] / 3"));
        assertTrue(text(book.synopsisView).startsWith("Seorang nelayan muda menunggu kapal ayahnya"));
        assertTrue(book.readButton.isEnabled());
        assertTrue(texts(book.relatedRecycler).contains("Kumpulan Puisi Angin Timur\nBayu Saputra\n"));

        // The cover replaces the placeholder once Picasso has loaded it (Picasso wraps it in its PicassoDrawable).
        for (int i = 0; i < 50 && !cover(book).equals("PicassoDrawable"); i++) {
            // At most 50 rounds, each sleeping 50 ms in real time and then idling the main looper
            // for 50 ms, so the wait ends after about 2.5 seconds. The real sleep gives threads
            // off the main looper time to work before queued main-thread work runs.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("PicassoDrawable", cover(book));

        // Reloading (pull to refresh) keeps one row per related book.
        int related = book.relatedBooks.size();
        // The size is taken before the reload, so a reload that appended rows instead of replacing
        // them would make the adapter count larger and fail.
        book.loadBookDetail();
        Screens.settle();
        assertEquals(related, book.relatedAdapter.getItemCount());

        book.publisherView.performClick();
        Intent publisher = SearchTest.started(PublisherContent.class);
        assertEquals("1", publisher.getStringExtra("id_penerbit"));
        assertEquals("Pustaka Nusantara", publisher.getStringExtra("nama_penerbit"));
    }

    /**
     * An id that the server does not know: the message comes from its reply, and the read button
     * stays disabled.
     */
    @Test
    public void unknownBookShowsTheServerMessageAndCloses() {
        Screens.signIn("anggota@example.com", "rahasia123");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("weldelin://kbk1911494/detailbook?id=999"));
        DetailBook book = Robolectric.buildActivity(DetailBook.class, link).setup().get();
        Screens.settle();
        assertEquals(View.VISIBLE, book.warningLayout.getVisibility());
        assertEquals("Buku tidak ditemukan", text(book.warningText));
        assertFalse(book.readButton.isEnabled());
        book.warningButton.performClick();
        assertTrue(book.isFinishing());
    }

    @Test
    public void aReaderRatesTheBookOnce() {
        // Budi has read book 5 and not rated it yet.
        Screens.signIn("anggota@example.com", "rahasia123");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("weldelin://kbk1911494/detailbook?id=5"));
        DetailBook book = Robolectric.buildActivity(DetailBook.class, link).setup().get();
        Screens.settle();
        assertEquals("0", text(book.rateView));
        assertEquals(View.VISIBLE, book.ratingContainer.getVisibility());

        // No star picked: nothing is sent.
        book.rateButton.performClick();
        assertEquals(View.VISIBLE, book.refreshLayout.getVisibility());

        book.ratingBar.setRating(4);
        book.rateButton.performClick();
        Screens.settle();
        assertEquals("4", text(book.rateView));
        assertEquals(View.GONE, book.ratingContainer.getVisibility());
        // A fresh screen for the same book also hides the rating controls, so the rating is kept
        // by the server and not only in this activity.
        assertEquals(View.GONE, open("5").ratingContainer.getVisibility());
    }

    @Test
    public void reviewPreviewCountSeeAllAndReviewDetail() {
        Screens.signIn("anggota@example.com", "rahasia123");
        DetailBook book = open("1");
        // Budi has not reviewed book 1: the review controls show, with the two newest reviews.
        assertEquals(View.VISIBLE, book.reviewContainer.getVisibility());
        assertEquals(View.VISIBLE, book.seeAllReviewView.getVisibility());
        String preview = texts(book.reviewRecycler);
        assertTrue(preview, preview.startsWith("Dodi Pratama\nBab kedua paling berkesan"));
        assertTrue(preview, preview.contains("Sari Wulandari\nCeritanya menyentuh"));

        book.seeAllReviewView.performClick();
        assertEquals("1", SearchTest.started(ReviewPage.class).getStringExtra("id_konten"));

        // Row index 1 is the second-newest review, so this check depends on the preview's
        // newest-first order.
        book.reviewRecycler.getChildAt(1).findViewById(R.id.container).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Sari Wulandari\nCeritanya menyentuh, suasana pelabuhannya terasa hidup di setiap bab.\n"));
        detail.findViewById(R.id.btnCloseMenu).performClick();
        assertFalse(detail.isShowing());

        // A book without reviews hides "see all".
        DetailBook empty = open("8");
        assertEquals(View.VISIBLE, empty.reviewContainer.getVisibility());
        assertEquals(View.GONE, empty.seeAllReviewView.getVisibility());
    }

    @Test
    public void addsAReviewFromTheBottomSheetAfterValidation() {
        Screens.signIn("anggota@example.com", "rahasia123");
        DetailBook book = open("4");
        book.createReviewButton.performClick();
        assertTrue(book.reviewDialog.isShowing());
        EditText input = book.reviewDialog.findViewById(R.id.comment);
        View save = book.reviewDialog.findViewById(R.id.btnSave);

        input.setText("Enak sekali");
        // This first, shorter comment is rejected with an error on the field, and the sheet stays
        // open.
        save.performClick();
        assertEquals("Ulasan wajib diisi", String.valueOf(input.getError()));
        assertTrue(book.reviewDialog.isShowing());

        input.setText("Resepnya lengkap dan mudah dicoba di rumah.");
        save.performClick();
        assertFalse(book.reviewDialog.isShowing());
        Screens.settle();
        // Reviewed: the controls stay hidden, here and on the next visit.
        assertEquals(View.GONE, book.reviewContainer.getVisibility());
        // As with ratings, a new visit still hides the review controls once the member has
        // reviewed the book.
        assertEquals(View.GONE, open("4").reviewContainer.getVisibility());

        Intent all = new Intent(RuntimeEnvironment.getApplication(), ReviewPage.class).putExtra("id_konten", "4");
        ReviewPage reviews = Robolectric.buildActivity(ReviewPage.class, all).setup().get();
        Screens.settle();
        assertEquals("Budi Santoso\nResepnya lengkap dan mudah dicoba di rumah.\n", texts(reviews.reviewsRecycler));
    }

    @Test
    @Config(qualifiers = "w320dp-h120dp")
    public void reviewPageLoadsTheNextPageOnScroll() {
        Screens.signIn("sari@example.com", "bacabuku2024");
        Intent all = new Intent(RuntimeEnvironment.getApplication(), ReviewPage.class).putExtra("id_konten", "1");
        ActivityController<ReviewPage> screen = Robolectric.buildActivity(ReviewPage.class, all);
        // pageSize is set on the controller's activity before setup(), so the first request
        // already asks for one review per page; the 120dp-high screen and the 2000-pixel scroll
        // then reach the end of the list.
        screen.get().pageSize = 1;
        ReviewPage page = screen.setup().get();
        Screens.settle();
        // Book 1 has two reviews, so one page of size one shows 1 row and the scroll must load the
        // second.
        assertEquals(2, page.totalCount);
        assertEquals(1, page.adapter.getItemCount());
        page.reviewsRecycler.scrollBy(0, 2000);
        Screens.settle();
        assertEquals(2, page.adapter.getItemCount());
        assertEquals("Sari Wulandari", page.reviews.get(1).get("nama"));
    }

    /** From here on the detailKonten reply's data carries this value under the key (null: the key is left out). */
    private static void detailReply(AppStorageHelper api, String key, Object value) {
        // Each call adds one more interceptor to a rebuilt client, so calls stack up; that is why
        // the tests set httpClient back to the saved client between cases.
        api.httpClient = api.httpClient.newBuilder().addInterceptor(chain -> {
            okhttp3.Response reply = chain.proceed(chain.request());
            // Replies to every other path pass through untouched.
            if (!chain.request().url().encodedPath().endsWith("/detailKonten")) return reply;
            try {
                // string() consumes the body, so a new body is built from the edited JSON with the
                // original content type.
                JSONObject json = new JSONObject(reply.body().string());
                // With org.json, putting null removes the key, while JSONObject.NULL keeps it with
                // a JSON null value; these are the two cases used below.
                json.getJSONObject("data").put(key, value);
                return reply.newBuilder().body(okhttp3.ResponseBody.create(json.toString(), reply.body().contentType())).build();
            } catch (org.json.JSONException e) {
                // An interceptor may only throw IOException, so a JSON parse failure is wrapped to
                // leave the call as an ordinary network error.
                throw new java.io.IOException(e);
            }
        }).build();
    }

    @Test
    public void anUnratedOrIncompleteDetailAndAFailedReviewRequestAreShown() {
        Screens.signIn("sari@example.com", "bacabuku2024");
        AppStorageHelper api = AppStorageHelper.instance;
        OkHttpClient working = api.httpClient;
        // The key stays present with a null value, and the screen still shows the book normally.
        detailReply(api, "user_rate", JSONObject.NULL); // not rated by this member yet
        DetailBook unrated = open("2");
        assertEquals(View.VISIBLE, unrated.refreshLayout.getVisibility());
        assertEquals(unrated.bookData.optString("judul"), text(unrated.titleView));
        assertTrue(unrated.readButton.isEnabled());

        api.httpClient = working;
        // Here the isbn key is removed, and the screen treats the detail as unusable and shows the
        // generic fetch error.
        detailReply(api, "isbn", null);
        DetailBook incomplete = open("2");
        assertEquals(View.GONE, incomplete.progressLayout.getVisibility());
        assertEquals(View.GONE, incomplete.refreshLayout.getVisibility());
        assertEquals(incomplete.getString(R.string.error_fetching_data), text(incomplete.warningText));
        assertEquals(View.VISIBLE, incomplete.warningLayout.getVisibility());

        api.httpClient = working;
        // Only the reviews path is made unreachable, so the failure shown is the review page's and
        // loading must be reset after it.
        StartTest.unreachable(api, "/ulasanBukuData");
        ReviewPage reviews = Robolectric.buildActivity(ReviewPage.class,
                new Intent(RuntimeEnvironment.getApplication(), ReviewPage.class).putExtra("id_konten", "1")).setup().get();
        Screens.settle();
        assertFalse(reviews.loading);
        assertEquals(View.GONE, reviews.progressLayout.getVisibility());
        assertEquals(View.VISIBLE, reviews.warningLayout.getVisibility());
        assertEquals("Server tidak dapat dihubungi", text(reviews.warningText));
    }

    /** Gives the signed-in user's loan of the book back, as the shelf's return does, so later tests find the seeded stock. */
    private static void giveBack(String bookId) throws Exception {
        // Opening the detail first fills bookData, whose "id_pinjam" names the signed-in user's
        // current loan of that book; the return is posted with listeners that ignore the result.
        DetailBook book = open(bookId);
        book.apiClient.postJson("https://library.example/api/wl/returnPinjam",
                new FormBody.Builder().add("id_pinjam", book.bookData.getString("id_pinjam")).build(), new AppStorageHelper.ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) { }

                    @Override
                    public void onError(JSONObject response) { }
                }, null);
        Screens.settle();
    }

    /**
     * Returns true only when the success layout shows after settle; a refusal leaves it hidden and
     * fills the warning text instead.
     */
    private static boolean borrow(DetailBook book) {
        book.borrowButton.performClick();
        Screens.settle();
        return book.successLayout.getVisibility() == View.VISIBLE;
    }

    @Test
    public void borrowsABookAndShowsTheServersRefusalOfASecondLoan() throws Exception {
        Screens.signIn("sari@example.com", "bacabuku2024");
        DetailBook book = open("2");
        // Reads the count before the slash, e.g. "2 / 2" gives 2, which the second visit expects
        // as "1 / 2".
        int stock = Integer.parseInt(text(book.stockView).split(" / ")[0]);
        final List<String> shelf = new ArrayList<>();
        // Counts each "BROADCAST_SHELF" action sent through the local broadcast manager; one
        // successful loan must produce exactly one.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shelf.add(intent.getAction());
            }
        }, new IntentFilter("BROADCAST_SHELF"));
        try {
            assertTrue(borrow(book));
            assertEquals("Buku berhasil dipinjam", text(book.successText));
            assertEquals(1, shelf.size());
            book.successButton.performClick();
            assertTrue(book.isFinishing());

            DetailBook again = open("2");
            assertEquals((stock - 1) + " / 2", text(again.stockView));
            // A second borrow of the same book by the same member is refused by the server.
            assertFalse(borrow(again));
            assertEquals(View.VISIBLE, again.warningLayout.getVisibility());
            assertEquals("Buku ini sudah ada di rak Anda", text(again.warningText));
        } finally {
            giveBack("2");
        }
    }

    @Test
    public void borrowingStopsAtNoStockAndAtTheLoanLimit() throws Exception {
        Screens.signIn("sari@example.com", "bacabuku2024");
        // Book 7 has a single copy; once the first account holds it, the second account sees "0 /
        // 1" and is refused.
        assertTrue(borrow(open("7")));
        List<String> loans = new ArrayList<>();
        try {
            Screens.signIn("dodi@example.com", "perpustakaan1");
            DetailBook none = open("7");
            assertEquals("0 / 1", text(none.stockView));
            assertFalse(borrow(none));
            assertEquals("Stok buku sedang habis", text(none.warningText));

            String refusal = null;
            // Borrows in this order until the first refusal. If every borrow succeeded, refusal
            // would stay null and the assertion on the limit message would fail.
            for (String id : new String[] {"8", "2", "1", "6"}) {
                DetailBook book = open(id);
                if (borrow(book)) {
                    // Only successful loans are recorded, so the finally block returns exactly
                    // those.
                    loans.add(id);
                } else {
                    refusal = text(book.warningText);
                    break;
                }
            }
            assertEquals("Anda sudah meminjam 3 buku, kembalikan salah satu terlebih dahulu", refusal);
        } finally {
            // Loans are given back while the second account is still signed in, because giveBack
            // acts for the signed-in user; only then is the first account signed in again to
            // return book 7.
            for (String id : loans) giveBack(id);
            Screens.signIn("sari@example.com", "bacabuku2024");
            giveBack("7");
        }
    }

    @Test
    public void readingOpensTheReaderDirectlyOrAfterTheDonorsDialog() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        // Book 3 has only the library's copy: Read opens the Reader at once.
        DetailBook single = open("3");
        single.readButton.performClick();
        Intent read = SearchTest.started(Reader.class);
        assertTrue(read.getBooleanExtra("read_mode", false));
        assertEquals("A Short Guide to Library Science", new JSONObject(read.getStringExtra("data")).getString("judul"));

        // Book 1 also has a donated copy: the donors are thanked first, on every Read.
        DetailBook donated = open("1");
        // Runs twice to show that the donors' dialog appears on every read, not just the first.
        for (int click = 0; click < 2; click++) {
            donated.readButton.performClick();
            // Idles the looper for 100 ms so queued main-thread work runs before the latest dialog
            // is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog donors = ShadowDialog.getLatestDialog();
            assertTrue(donors.isShowing());
            String shown = texts(donors.getWindow().getDecorView());
            assertTrue(shown, shown.contains("Sari Wulandari\nDonasi 1 buku\n"));
            assertNotNull(donors.findViewById(R.id.btnContinue));
            donors.findViewById(R.id.btnContinue).performClick();
            assertFalse(donors.isShowing());
            read = SearchTest.started(Reader.class);
            assertEquals("1", new JSONObject(read.getStringExtra("data")).getString("id_konten"));
        }
    }
}
