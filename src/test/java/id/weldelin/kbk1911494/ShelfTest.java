/*
 * Robolectric tests for the bookshelf inside Main, SubBookshelf, the reading history in BooksRead
 * and the user's quotes. Loans are created by clicking the borrow button on DetailBook and removed
 * with each row's return button. Loans may remain from other tests in the same JVM, so the shelf
 * tests first return everything still listed. The rows() helper forces a measure and layout at a
 * fixed size so that RecyclerView creates row views without a window, and the other helpers find
 * rows by the text of R.id.title.
 */
package id.weldelin.kbk1911494;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.books.BookshelfFragment;
import id.weldelin.kbk1911494.main.BooksRead;
import id.weldelin.kbk1911494.main.DetailBook;
import id.weldelin.kbk1911494.main.Main;
import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.main.SubBookshelf;
import id.weldelin.kbk1911494.main.UserQuoteDetails;
import id.weldelin.kbk1911494.main.UserQuotes;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The bookshelf, the sub-shelf, the reading history and the user's quotes, with the stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    @Before
    public void setUp() throws Exception {
        Screens.start();
    }

    /**
     * setup() runs the full create-to-visible lifecycle, and settle lets the first network load
     * finish before the caller reads the screen.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Screens.settle();
        return activity;
    }

    /** Borrows a book with DetailBook's borrow button; returns what the screen then says. */
    private static String borrow(String bookId) {
        // The method returns the success text if the success layout is visible, and otherwise the
        // warning text. A failed borrow therefore shows up in the assertion as the server's
        // message, not as a blank string.
        DetailBook detail = open(DetailBook.class, new Intent().putExtra("id_konten", bookId));
        detail.borrowButton.performClick();
        Screens.settle();
        return detail.successLayout.getVisibility() == View.VISIBLE ? detail.successText.getText().toString()
                : detail.warningText.getText().toString();
    }

    /** Lays the list out and returns its rows' views. */
    private static List<View> rows(RecyclerView list) {
        // The list is measured with EXACTLY specs at 1080 by 4000 pixels and then laid out, so
        // only the rows that fit in 4000 pixels become children. requestLayout afterwards makes
        // later data changes lay the list out again.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        list.requestLayout();
        return out;
    }

    /**
     * Returns null when no row has the title. A row without an R.id.title view would throw
     * NullPointerException here.
     */
    private static View row(RecyclerView list, String title) {
        for (View row : rows(list)) {
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) return row;
        }
        return null;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) out.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        return out;
    }

    /** The next started activity of the given type (others are dropped). */
    private static Intent next(Class<?> type) {
        // Intents that come before the first match are dropped, and intents after it stay queued
        // for the next call. The method returns null when none match.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    /** Pulls to refresh: runs the listener the screen registered on its SwipeRefreshLayout. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener is read from a private field of SwipeRefreshLayout, so this depends on the
        // name mListener. A screen that registered no listener makes the call throw
        // NullPointerException.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        Screens.settle();
    }

    /** Scrolls down: runs the scroll listeners the screen registered on its list. */
    @SuppressWarnings("unchecked")
    private static void scroll(RecyclerView list) throws Exception {
        // The list is laid out first so that the scroll listeners see rows. Each listener is then
        // called with a downward dy of 10 instead of a real fling. mScrollListeners is a private
        // field, and its value is null if no listener was ever added.
        rows(list);
        Field f = RecyclerView.class.getDeclaredField("mScrollListeners");
        f.setAccessible(true);
        for (RecyclerView.OnScrollListener l : (List<RecyclerView.OnScrollListener>) f.get(list)) l.onScrolled(list, 0, 10);
        Screens.settle();
    }

    /** Returns every loan the shelf lists (other tests in this JVM may have left some) with its return button. */
    private static void returnAll(RecyclerView list) {
        // Each pass clicks the first row's return button and settles. The loop stops when the list
        // is empty or after 5 passes, so a shelf with more than 5 loans keeps some of them.
        for (int i = 0; i < 5 && !rows(list).isEmpty(); i++) {
            rows(list).get(0).findViewById(R.id.btnReturn).performClick();
            Screens.settle();
        }
    }

    private static BookshelfFragment shelf(Main main) {
        // Selecting the bookshelf item makes Main show bookshelfFragment, which the tests then
        // read directly.
        main.bottomNav.setSelectedItemId(R.id.menuBookshelf);
        Screens.settle();
        return main.bookshelfFragment;
    }

    @Test
    public void bookshelfShowsABorrowedBookOpensItAndReturnsIt() throws Exception {
        Screens.signIn("sari@example.com", "bacabuku2024");
        Main main = open(Main.class, new Intent());
        BookshelfFragment shelf = shelf(main);
        returnAll(shelf.recyclerView);
        assertEquals("Buku berhasil dipinjam", borrow("6"));
        // The borrow's BROADCAST_SHELF reloaded the shelf in Main.
        View row = row(shelf.recyclerView, "Matematika Ceria untuk Anak");
        assertNotNull(titles(shelf.recyclerView).toString(), row);
        // Refreshing must keep the same number of rows. The row is looked up again afterwards
        // because the refresh may rebind the views.
        int rows = rows(shelf.recyclerView).size();
        pull(shelf.swipeRefreshLayout);
        assertEquals(rows, rows(shelf.recyclerView).size());
        row = row(shelf.recyclerView, "Matematika Ceria untuk Anak");

        row.findViewById(R.id.btnRead).performClick();
        Screens.settle();
        Intent reader = next(Reader.class);
        assertNotNull(reader);
        // A loan opened from the shelf has read_mode false, unlike a search result. The JSON also
        // names a local file that ends in the book's id.
        assertEquals(false, reader.getBooleanExtra("read_mode", true));
        JSONObject data = new JSONObject(reader.getStringExtra("data"));
        assertEquals("6", data.getString("id"));
        assertEquals("Matematika Ceria untuk Anak", data.getString("judul"));
        assertTrue(data.getString("nama_android_file").endsWith("/konten-6.pdf"));

        // Returning the only loan removes its row and shows the empty-shelf layout with its
        // message.
        row.findViewById(R.id.btnReturn).performClick();
        Screens.settle();
        assertEquals(null, row(shelf.recyclerView, "Matematika Ceria untuk Anak"));
        assertEquals(View.VISIBLE, shelf.emptyLayout.getVisibility());
        assertEquals("Rak buku masih kosong", shelf.emptyText.getText().toString());
    }

    @Test
    public void aShelfBroadcastBeforeTheShelfHasAViewIsLeftToItsFirstLoad() {
        Screens.signIn("sari@example.com", "bacabuku2024");
        // A plain AppCompatActivity hosts the fragment with its lifecycle capped at CREATED, so
        // the broadcast arrives while the fragment has no view. After the cap is raised to
        // RESUMED, progressLayout must be GONE.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BookshelfFragment shelf = new BookshelfFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shelf)
                .setMaxLifecycle(shelf, Lifecycle.State.CREATED).commitNow();
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("BROADCAST_SHELF"));
        Screens.settle();
        host.getSupportFragmentManager().beginTransaction().setMaxLifecycle(shelf, Lifecycle.State.RESUMED).commitNow();
        Screens.settle();
        assertEquals(View.GONE, shelf.progressLayout.getVisibility());
    }

    @Test
    public void subBookshelfListsLoansRefreshesOnItsBroadcastAndReturns() throws Exception {
        Screens.signIn("dodi@example.com", "perpustakaan1");
        // Nothing in the app starts SubBookshelf or writes SUB_ACCESS, the flag with which BorrowBookCallback
        // sends BROADCAST_SUB_SHELF instead of BROADCAST_SHELF; the test sets it for the borrow only.
        SubBookshelf sub = open(SubBookshelf.class, new Intent());
        returnAll(sub.recyclerView);
        // SUB_ACCESS makes the borrow send BROADCAST_SUB_SHELF. The finally block removes the flag
        // even if the borrow assertion fails, so later tests borrow with the normal broadcast.
        AppStorageHelper.getInstance(sub).prefsEditor.putBoolean("SUB_ACCESS", true).apply();
        try {
            assertEquals("Buku berhasil dipinjam", borrow("6"));
        } finally {
            AppStorageHelper.getInstance(sub).prefsEditor.remove("SUB_ACCESS").apply();
        }
        View row = row(sub.recyclerView, "Matematika Ceria untuk Anak");
        assertNotNull(titles(sub.recyclerView).toString(), row);
        int rows = rows(sub.recyclerView).size();
        pull(sub.swipeRefresh);
        assertEquals(rows, rows(sub.recyclerView).size());

        // The row is found again before each click, because the refresh and earlier loads may have
        // replaced the views.
        row(sub.recyclerView, "Matematika Ceria untuk Anak").findViewById(R.id.btnRead).performClick();
        Screens.settle();
        Intent reader = next(Reader.class);
        assertEquals("6", new JSONObject(reader.getStringExtra("data")).getString("id"));

        row(sub.recyclerView, "Matematika Ceria untuk Anak").findViewById(R.id.btnReturn).performClick();
        Screens.settle();
        assertEquals(null, row(sub.recyclerView, "Matematika Ceria untuk Anak"));
    }

    @Test
    public void aLoanEndedElsewhereShowsTheServersMessagesOnTheShelf() throws Exception {
        Screens.signIn("dodi@example.com", "perpustakaan1");
        Main main = open(Main.class, new Intent());
        BookshelfFragment shelf = shelf(main);
        returnAll(shelf.recyclerView);
        assertEquals("Buku berhasil dipinjam", borrow("4"));
        // The row view is kept after the same loan is returned elsewhere, so its buttons still
        // carry the old loan.
        View stale = row(shelf.recyclerView, "Resep Masakan Nusantara");
        assertNotNull(stale);
        // The same loan is returned from the sub-shelf, so the main shelf's row is stale.
        SubBookshelf sub = open(SubBookshelf.class, new Intent());
        row(sub.recyclerView, "Resep Masakan Nusantara").findViewById(R.id.btnReturn).performClick();
        Screens.settle();

        // Reading a loan that has already ended starts no Reader and shows the server's message as
        // a toast.
        stale.findViewById(R.id.btnRead).performClick();
        Screens.settle();
        assertEquals(null, next(Reader.class));
        assertEquals("Buku ini tidak ada di rak Anda", ShadowToast.getTextOfLatestToast());

        // Returning it again shows the server's refusal in the shelf's warning layout. The warning
        // button then hides the warning and reloads the shelf, and the stale row disappears.
        stale.findViewById(R.id.btnReturn).performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, shelf.warningLayout.getVisibility());
        assertEquals("Peminjaman tidak aktif", shelf.warningText.getText().toString());

        shelf.btnWarning.performClick();
        Screens.settle();
        assertEquals(View.GONE, shelf.warningLayout.getVisibility());
        assertEquals(null, row(shelf.recyclerView, "Resep Masakan Nusantara"));
    }

    @Test
    public void booksReadPagesTheHistoryToTheProfilesTotalAndRefreshes() throws Exception {
        Screens.signIn("sari@example.com", "bacabuku2024");
        Main main = open(Main.class, new Intent());
        main.bottomNav.setSelectedItemId(R.id.menuProfile);
        Screens.settle();
        // The profile's books-read count is parsed as an int and throws NumberFormatException if
        // the text is not a number. It must be at least 2 for paging to take more than one page.
        int total = Integer.parseInt(main.profileFragment.booksReadText.getText().toString());
        assertTrue(total >= 2);

        main.profileFragment.booksReadLayout.performClick();
        // The activity is built from the intent that Profile started. limit is set before setup so
        // that even the first page holds one book.
        ActivityController<BooksRead> controller = Robolectric.buildActivity(BooksRead.class, next(BooksRead.class));
        controller.get().limit = 1; // one book a page, so that the few books Sari read take several pages
        BooksRead read = controller.setup().get();
        Screens.settle();
        assertEquals(total, read.count);
        List<String> first = titles(read.recyclerView);
        assertEquals(1, first.size());
        // With one book per page, total minus 1 scrolls load every page. For example, a total of 3
        // gives 1 row and then 3 rows after two scrolls, and the HashSet size shows that no title
        // repeats.
        for (int i = 1; i < total; i++) scroll(read.recyclerView);
        List<String> all = titles(read.recyclerView);
        assertEquals(total, all.size());
        assertEquals(total, new HashSet<>(all).size());
        assertTrue(all.toString(), all.containsAll(Arrays.asList("A Short Guide to Library Science", "Senja di Pelabuhan Sunda Kelapa")));
        scroll(read.recyclerView); // past the end: no further page is asked for
        assertEquals(total, read.page);

        // The refresh goes back to page 1 and the same first title.
        pull(read.swipeRefresh);
        assertEquals(1, read.page);
        assertEquals(first, titles(read.recyclerView));
        rows(read.recyclerView).get(0).findViewById(R.id.container).performClick();
        // Clicking a row's container opens DetailBook with that item's id_konten, taken from the
        // screen's items list.
        assertEquals(read.items.get(0).get("id_konten"), next(DetailBook.class).getStringExtra("id_konten"));
    }

    @Test
    public void userQuotesListsTheCopiedQuotesByBookAndCopiesOne() throws Exception {
        Screens.signIn("sari@example.com", "bacabuku2024");
        Main main = open(Main.class, new Intent());
        main.bottomNav.setSelectedItemId(R.id.menuProfile);
        Screens.settle();
        main.profileFragment.booksQuoteLayout.performClick();
        UserQuotes quotes = open(UserQuotes.class, next(UserQuotes.class));
        // One row is shown for each book that has quotes, in the order asserted, and each row
        // carries the number of quotes.
        assertEquals(Arrays.asList("A Short Guide to Library Science", "Senja di Pelabuhan Sunda Kelapa"), titles(quotes.recyclerView));
        View senja = row(quotes.recyclerView, "Senja di Pelabuhan Sunda Kelapa");
        assertEquals("2 kutipan", ((TextView) senja.findViewById(R.id.totalQuote)).getText().toString());
        pull(quotes.refreshLayout);
        assertEquals(2, rows(quotes.recyclerView).size());

        row(quotes.recyclerView, "Senja di Pelabuhan Sunda Kelapa").findViewById(R.id.container).performClick();
        UserQuoteDetails details = open(UserQuoteDetails.class, next(UserQuoteDetails.class));
        List<View> rows = rows(details.recyclerView);
        assertEquals(2, rows.size());
        View q = rows.get(1);
        assertEquals("Halaman : 1", ((TextView) q.findViewById(R.id.page)).getText().toString());
        assertEquals("Setiap senja Laut Jawa berwarna tembaga.", ((TextView) q.findViewById(R.id.quotes)).getText().toString());
        q.findViewById(R.id.btnCopy).performClick();
        Screens.settle();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text joins labelled lines for title, page, quote, author, publisher, year and
        // ISBN, separated by newlines. The toast text confirms the copy.
        assertEquals("JUDUL : Senja di Pelabuhan Sunda Kelapa\nHALAMAN : 1\nKUTIPAN : Setiap senja Laut Jawa berwarna tembaga."
                + "\nPENULIS : Rina Marlina\nPENERBIT : Pustaka Nusantara\nTAHUN TERBIT : 2019\nISBN : 978-602-0001-01-1",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(Screens.texts(details).contains("Teks berhasil disalin"));
    }
}
