/*
 * Robolectric tests that drive SearchPage for a signed-in member by typing a keyword and firing
 * the keyboard's search action, switching to the sentence tab, tapping result rows, paging by
 * scrolling and pulling to refresh. Each helper calls Screens.settle after its action so that
 * queued work has run before the assertions read lists, texts or started intents. Started
 * activities are read from the application's shadow queue, which started() drains, so each check
 * sees only what was started since the previous check.
 */
package id.weldelin.kbk1911494;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.books.SearchFragment;
import id.weldelin.kbk1911494.main.DetailBook;
import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.main.SearchPage;
import java.lang.reflect.Field;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Search (issue 10): titles and sentences, paging, refresh, retry, empty cases, opening a result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    @Before
    public void signIn() throws Exception {
        Screens.start();
        Screens.signIn("anggota@example.com", "rahasia123");
    }

    /**
     * The onEditorAction call with IME_ACTION_SEARCH takes the same path as the keyboard's search
     * key, so the keyword is searched without a button.
     */
    private static void search(SearchPage page, String keyword) {
        page.keywordField.setText(keyword);
        page.keywordField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle();
    }

    /** The last activity started of the given class (earlier ones, e.g. Main after sign-in, are skipped). */
    static Intent started(Class<?> screen) {
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // keeps the last match. For example, if Main from sign-in and then DetailBook are queued,
        // started(DetailBook.class) returns the DetailBook intent. It returns null when nothing
        // matches, and callers then fail on getStringExtra.
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) last = i;
        }
        return last;
    }

    /**
     * The cast is unchecked, so a wrong holder type fails with ClassCastException where the caller
     * assigns it. The result is null when the position has no bound view.
     */
    private static <T> T row(SearchFragment f, int position) {
        @SuppressWarnings("unchecked")
        T holder = (T) f.recyclerView.findViewHolderForAdapterPosition(position);
        return holder;
    }

    /** Pulls to refresh as the gesture would: calls the listener the screen registered on the layout. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // getDeclaredField depends on the private field name in SwipeRefreshLayout and throws
        // NoSuchFieldException if that name is absent. setAccessible is needed because the field
        // is private. If no listener was registered, the call on the null value throws
        // NullPointerException.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        Screens.settle();
    }

    @Test
    public void titleSearchListsBooksAndOpensDetailOrReader() throws Exception {
        SearchPage page = Robolectric.buildActivity(SearchPage.class).setup().get();
        search(page, "java");
        String texts = Screens.texts(page);
        assertTrue(texts, texts.contains("Dasar-Dasar Pemrograman Java\nAndi Wijaya\nInformatika Press\n"));
        // The keyword must match exactly one book, so any later change to the data used for the
        // test shows up here.
        assertEquals(1, page.genericFragment.recyclerView.getAdapter().getItemCount());

        SearchFragment.GenericItemViewHolder book = row(page.genericFragment, 0);
        book.detailsButton.performClick();
        assertEquals("2", started(DetailBook.class).getStringExtra("id_konten"));

        // Only the read click is followed by settle, because Reader is checked only after queued
        // work has run. The Reader receives the book as a JSON string under "data", with read_mode
        // set to true.
        book.readButton.performClick();
        Screens.settle();
        Intent read = started(Reader.class);
        assertTrue(read.getBooleanExtra("read_mode", false));
        assertEquals("Dasar-Dasar Pemrograman Java", new JSONObject(read.getStringExtra("data")).getString("judul"));
    }

    @Test
    public void sentenceSearchListsMatchesAndOpensReaderAtThePageWithTheKeyword() throws Exception {
        SearchPage page = Robolectric.buildActivity(SearchPage.class).setup().get();
        search(page, "raka");
        // The sentence tab hides the title fragment's view, and its rows show the book title, a
        // "Halaman" line and an excerpt that begins with dots.
        page.wordButton.performClick();
        Screens.settle();
        assertEquals(View.GONE, page.genericFragment.getView().getVisibility());
        String texts = Screens.texts(page);
        assertTrue(texts, texts.contains("Senja di Pelabuhan Sunda Kelapa\nHalaman: 1\n"));
        assertTrue(texts, texts.contains("Halaman: 2\n...ditulis di atas geladak yang bergoyang. Raka membacanya"));

        // A second search from the same page: its match opens the Reader with this keyword.
        search(page, "surat");
        // The second search runs while the sentence tab is shown, so its single match lands in
        // wordFragment.
        assertEquals(1, page.wordFragment.recyclerView.getAdapter().getItemCount());
        SearchFragment.SearchItemViewHolder match = row(page.wordFragment, 0);
        match.detailsButton.performClick();
        assertEquals("1", started(DetailBook.class).getStringExtra("id_konten"));

        match.readButton.performClick();
        Screens.settle();
        Intent read = started(Reader.class);
        assertTrue(read.getBooleanExtra("read_mode", false));
        JSONObject data = new JSONObject(read.getStringExtra("data"));
        assertEquals("1", data.getString("id"));
        // page_goto is the page that holds the match. Together with keyword, it lets Reader open
        // at the sentence that was found.
        assertEquals(2, data.getInt("page_goto"));
        assertEquals("surat", data.getString("keyword"));
    }

    @Test
    public void emptyKeywordEmptyResultAndServerMessageWithRetry() throws Exception {
        SearchPage page = Robolectric.buildActivity(SearchPage.class).setup().get();
        // An empty keyword searches nothing; a tab then says the keyword is empty.
        search(page, "");
        // A null genericFragment shows that an empty keyword creates no title results at all.
        assertNull(page.genericFragment);
        page.wordButton.performClick();
        Screens.settle();
        assertTrue(Screens.texts(page).contains("Kata kunci tidak boleh kosong"));

        // A search without matches leaves an empty list, not the previous search's rows.
        search(page, "java");
        search(page, "zzzz");
        // Searching "java" and then "zzzz" checks that the zero-result list has no laid-out
        // children left over from the earlier search, while the list itself stays visible.
        assertEquals(0, page.genericFragment.recyclerView.getChildCount());
        assertEquals(View.VISIBLE, page.genericFragment.swipeRefresh.getVisibility());
        assertTrue(!Screens.texts(page).contains("Dasar-Dasar"));

        // A blank keyword is refused by the server: its msg is shown, and retry asks again.
        search(page, " ");
        SearchFragment titles = page.genericFragment;
        assertEquals(View.VISIBLE, titles.warningLayout.getVisibility());
        assertEquals("Masukkan kata kunci pencarian", titles.warningText.getText().toString());
        // The retry click hides the warning and shows progress at once, before settle. After
        // settle, the server refuses the blank keyword again and the warning comes back.
        titles.retryButton.performClick();
        assertEquals(View.GONE, titles.warningLayout.getVisibility());
        assertEquals(View.VISIBLE, titles.progressLayout.getVisibility());
        Screens.settle();
        assertEquals(View.VISIBLE, titles.warningLayout.getVisibility());
    }

    @Test
    public void deepLinkSearchPagesOnScrollAndRefreshes() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("weldelin://kbk1911494/search?keyword=a"));
        // Only create() runs at first, so that limit 3 is set on the title fragment before start
        // and resume run the first load.
        ActivityController<SearchPage> screen = Robolectric.buildActivity(SearchPage.class, link).create();
        SearchFragment titles = screen.get().genericFragment;
        titles.limit = 3;
        screen.start().resume().visible();
        Screens.settle();
        assertEquals("a", screen.get().keywordField.getText().toString());
        // With 8 rows and a limit of 3, the pages hold 3, 6 and 8 rows in total. That is 3 pages,
        // so the third scroll asks for nothing and both the count and the page stay unchanged.
        assertEquals(8, titles.totalRows);
        assertEquals(3, titles.recyclerView.getAdapter().getItemCount());

        for (int expected : new int[] {6, 8, 8}) {
            titles.recyclerView.scrollBy(0, 5000);
            Screens.settle();
            assertEquals(expected, titles.recyclerView.getAdapter().getItemCount());
        }
        assertEquals(3, titles.page);

        // The refresh resets page to 1 and reloads only the first 3 rows. Position 0 is bound
        // again afterwards.
        pullToRefresh(titles.swipeRefresh);
        assertEquals(1, titles.page);
        assertEquals(3, titles.recyclerView.getAdapter().getItemCount());
        assertNotNull(titles.recyclerView.findViewHolderForAdapterPosition(0));

        // the results' view is made again: the rows loaded stay, none of them twice
        screen.get().getSupportFragmentManager().beginTransaction().detach(titles).commitNow();
        screen.get().getSupportFragmentManager().beginTransaction().attach(titles).commitNow();
        Screens.settle();
        assertEquals(3, titles.recyclerView.getAdapter().getItemCount());
        assertEquals(3, titles.loadedCount);
        assertEquals(View.VISIBLE, titles.swipeRefresh.getVisibility());

        // a link without a keyword opens the search as it is
        SearchPage plain = Robolectric.buildActivity(SearchPage.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("weldelin://kbk1911494/search"))).setup().get();
        assertEquals("", plain.keywordField.getText().toString());
        // Without a keyword query parameter, the field stays empty and no title fragment is made.
        assertNull(plain.genericFragment);
    }
}
