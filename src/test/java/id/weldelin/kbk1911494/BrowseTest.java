/*
 * Robolectric tests that build each browsing screen from an explicit intent or a deep link. They
 * drive the screen with clicks, scrolls and pull-to-refresh, then check the lists it loaded, its
 * warning views and the intents it started. Each test first runs setUp, which signs a member in.
 * Paged screens get a small page size written into their field before setup(), so the first load
 * in onCreate already uses it. Helpers imported from HomeTest (started, values, row, pull, screen)
 * are used alongside the local shorthands open, link, show, scroll and title.
 */
package id.weldelin.kbk1911494;

import static id.weldelin.kbk1911494.HomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import id.weldelin.kbk1911494.main.*;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Browsing: a home section's books, the categories and a category's books, a publisher's books, About, the web page
 * screen and the app integrations. The paged lists run on a short screen with small pages, so that a page scrolls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {

    /**
     * Runs before each test, so every screen here is opened as the same signed-in member.
     */
    @Before
    public void setUp() throws Exception {
        // Screens.start() comes first, before the storage helper is dropped and the sign-in runs.
        Screens.start();
        AppStorageHelper.instance = null; // a fresh process: no helper left from another test
        Screens.signIn("anggota@example.com", "rahasia123");
        // The result is discarded, so the first started() call inside a test is not handed the
        // sign-in's own intent.
        started();
    }

    /**
     * An explicit intent to a screen class, built from the application context. Tests add the
     * screen's extras to it with putExtra.
     */
    static Intent open(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * An implicit VIEW intent carrying a deep-link URI. The screens read their parameters from its
     * query, such as id_section and title.
     */
    static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The activity is
     * returned only after Screens.settle(), so assertions see the lists as loaded.
     */
    static <T extends Activity> T show(ActivityController<T> screen) {
        T activity = screen.setup().get();
        Screens.settle();
        return activity;
    }

    /** A swipe up to the end of the list. */
    static void scroll(RecyclerView list) {
        // The 3000-pixel drag is larger than the short test screen, and RecyclerView stops at the
        // last row. Settling afterwards lets any load started by reaching the end finish before
        // the next assertion.
        list.scrollBy(0, 3000);
        Screens.settle();
    }

    /**
     * Reads the text of the row's title view. This is how the tests check what is actually drawn,
     * not only what the backing list holds.
     */
    static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    /**
     * On the 160dp-high screen with pageSize 4, a scroll is needed to reach page 2. For example,
     * the 8 section items arrive as two pages of 4.
     */
    @Test
    @Config(qualifiers = "w320dp-h160dp")
    public void sectionDetailPagesAndRefreshes() throws Exception {
        ActivityController<SectionDetail> screen = Robolectric.buildActivity(SectionDetail.class,
                open(SectionDetail.class).putExtra("id", "1").putExtra("title", "Buku Terbaru"));
        // The size is written through screen.get() before show(), because setup() runs onCreate,
        // which loads the first page with whatever size is set then.
        screen.get().pageSize = 4;
        SectionDetail section = show(screen);
        assertEquals("Buku Terbaru", section.titleView.getText().toString());
        assertEquals(Arrays.asList("Pengantar Ekonomi Digital", "Matematika Ceria untuk Anak", "Dasar-Dasar Pemrograman Java",
                "Resep Masakan Nusantara"), values(section.items, "judul"));
        // The first child of the recycler matches the first loaded item, so the adapter shows
        // items in list order.
        assertEquals("Pengantar Ekonomi Digital", title(section.sectionRecycler.getChildAt(0)));
        scroll(section.sectionRecycler);
        assertEquals(8, section.items.size());
        assertEquals("Kumpulan Puisi Angin Timur", section.items.get(7).get("judul"));
        // This second scroll happens after all 8 items are in. page stays 2, so reaching the end
        // requests nothing more.
        scroll(section.sectionRecycler);
        assertEquals(2, section.page); // all 8 are loaded: no third page
        // Pulling to refresh resets to page 1 and reloads a single page of 4, replacing the 8
        // items rather than adding to them.
        pull(section.refreshLayout);
        assertEquals(4, section.items.size());
        assertEquals(1, section.page);

        // The same screen opened from a link: id_section and title come from the URI query, and
        // the encoded %20 becomes a space in the title.
        SectionDetail fiction = show(Robolectric.buildActivity(SectionDetail.class,
                link("weldelin://kbk1911494/section?id_section=3&title=Fiksi%20Pilihan")));
        assertEquals("Fiksi Pilihan", fiction.titleView.getText().toString());
        assertEquals(Arrays.asList("Senja di Pelabuhan Sunda Kelapa", "Kumpulan Puisi Angin Timur"), values(fiction.items, "judul"));

        // An unknown id given with no title extra shows the warning layout in place of the list.
        SectionDetail gone = show(Robolectric.buildActivity(SectionDetail.class, open(SectionDetail.class).putExtra("id", "99")));
        assertEquals(View.VISIBLE, gone.warningLayout.getVisibility());
        assertEquals("Bagian beranda tidak ditemukan", gone.warningText.getText().toString());
    }

    @Test
    public void categoriesSortAndSwitchDepartments() throws Exception {
        // Main is built and settled first and then left unused; the existing note says why
        // Categories needs it.
        Robolectric.buildActivity(Main.class).setup(); // the home's initialData holds the departments
        Screens.settle();
        Categories categories = show(Robolectric.buildActivity(Categories.class, open(Categories.class)));
        assertEquals(Arrays.asList("Fiksi", "Teknologi", "Sejarah", "Gaya Hidup", "Anak", "Referensi", "Bisnis"),
                values(categories.categoryItems, "nama_kategori"));
        // The filter button opens the sort sheet. Choosing a sort both reorders categoryItems and
        // dismisses the sheet.
        categories.filterButton.performClick();
        assertTrue(categories.sortSheet.isShowing());
        // Z to A orders the names descending; the first recycler row then shows the first of them,
        // Teknologi.
        categories.sortSheet.findViewById(R.id.sortTitleZA).performClick();
        Screens.settle();
        assertFalse(categories.sortSheet.isShowing());
        assertEquals(Arrays.asList("Teknologi", "Sejarah", "Referensi", "Gaya Hidup", "Fiksi", "Bisnis", "Anak"),
                values(categories.categoryItems, "nama_kategori"));
        assertEquals("Teknologi", title(categories.categoryRecycler.getChildAt(0)));
        categories.filterButton.performClick();
        categories.sortSheet.findViewById(R.id.sortTitleAZ).performClick();
        Screens.settle();
        assertEquals("Anak", title(categories.categoryRecycler.getChildAt(0)));
        categories.filterButton.performClick();
        // The close button dismisses the sheet and leaves the current order as it is.
        categories.sortSheet.findViewById(R.id.btnCloseMenu).performClick();
        assertFalse(categories.sortSheet.isShowing());

        // Choosing another department replaces the category list with that department's
        // categories; here that is a single one.
        row(categories.deptRecycler, -1, "Koleksi Khusus").findViewById(R.id.container).performClick();
        Screens.settle();
        assertEquals(Arrays.asList("Cerita Rakyat"), values(categories.categoryItems, "nama_kategori"));
        // Tapping a category row starts DetailCategory. The category's id and name are passed as
        // the id_kategori and nama_kategori extras.
        categories.categoryRecycler.getChildAt(0).findViewById(R.id.container).performClick();
        Intent i = started();
        assertEquals(DetailCategory.class.getName(), screen(i));
        assertEquals("8", i.getStringExtra("id_kategori"));
        assertEquals("Cerita Rakyat", i.getStringExtra("nama_kategori"));
    }

    /**
     * With pageLimit 1, each of the category's two books is a separate page, so one scroll takes
     * the list from 1 book to 2.
     */
    @Test
    @Config(qualifiers = "w320dp-h160dp")
    public void detailCategoryPagesRefreshesAndShowsTheServersMessage() throws Exception {
        ActivityController<DetailCategory> screen = Robolectric.buildActivity(DetailCategory.class,
                open(DetailCategory.class).putExtra("id_kategori", "1").putExtra("nama_kategori", "Fiksi"));
        // Set before show() for the same reason as pageSize in the section test: the first load
        // happens during setup().
        screen.get().pageLimit = 1;
        DetailCategory category = show(screen);
        assertEquals("Fiksi", category.titleView.getText().toString());
        assertEquals(Arrays.asList("Senja di Pelabuhan Sunda Kelapa"), values(category.books, "judul"));
        scroll(category.recyclerView);
        assertEquals(Arrays.asList("Senja di Pelabuhan Sunda Kelapa", "Kumpulan Puisi Angin Timur"), values(category.books, "judul"));
        // There is no third page, so page stays at 2.
        scroll(category.recyclerView);
        assertEquals(2, category.page);
        // Refreshing reloads only page 1, leaving 1 book.
        pull(category.refreshLayout);
        assertEquals(1, category.books.size());
        assertEquals(1, category.page);

        // A category deep link carries id and title query parameters instead of the id_kategori
        // and nama_kategori extras.
        DetailCategory linked = show(Robolectric.buildActivity(DetailCategory.class, link("weldelin://kbk1911494/category?id=2&title=Teknologi")));
        assertEquals("Teknologi", linked.titleView.getText().toString());
        assertEquals(Arrays.asList("Dasar-Dasar Pemrograman Java"), values(linked.books, "judul"));

        // An unknown category shows a warning whose button finishes the screen.
        DetailCategory unknown = show(Robolectric.buildActivity(DetailCategory.class,
                open(DetailCategory.class).putExtra("id_kategori", "99").putExtra("nama_kategori", "?")));
        assertEquals("Kategori tidak ditemukan", unknown.warningText.getText().toString());
        unknown.warningButton.performClick();
        assertTrue(unknown.isFinishing());
    }

    /**
     * The publisher screen is reached the way a user would reach it: a click on DetailBook's
     * publisher view. The intent that click starts is then used to build PublisherContent.
     */
    @Test
    @Config(qualifiers = "w320dp-h160dp")
    public void publisherContentFromDetailBookSortsPagesAndRefreshes() throws Exception {
        DetailBook book = show(Robolectric.buildActivity(DetailBook.class, open(DetailBook.class).putExtra("id_konten", "1")));
        // This clears intents started while DetailBook loaded, so the next started() returns the
        // one from the publisher click.
        started();
        book.publisherView.performClick();
        Intent i = started();
        assertEquals(PublisherContent.class.getName(), screen(i));
        ActivityController<PublisherContent> screen = Robolectric.buildActivity(PublisherContent.class, i);
        // With limit 2, the publisher's 3 items take a scroll to load: 2, then 3.
        screen.get().limit = 2;
        PublisherContent publisher = show(screen);
        assertEquals("Pustaka Nusantara", publisher.titleView.getText().toString());
        assertEquals(Arrays.asList("Resep Masakan Nusantara", "Sejarah Singkat Kerajaan Majapahit"), values(publisher.contents, "judul"));
        scroll(publisher.recyclerView);
        assertEquals(3, publisher.contents.size());
        // Sorting here works on the already loaded 3 items and closes the menu straight away, with
        // no settle needed before the assertions.
        publisher.filterButton.performClick();
        publisher.filterMenu.findViewById(R.id.sortTitleZA).performClick();
        assertFalse(publisher.filterMenu.isShowing());
        assertEquals(Arrays.asList("Senja di Pelabuhan Sunda Kelapa", "Sejarah Singkat Kerajaan Majapahit", "Resep Masakan Nusantara"),
                values(publisher.contents, "judul"));
        publisher.filterButton.performClick();
        publisher.filterMenu.findViewById(R.id.sortTitleAZ).performClick();
        assertEquals("Resep Masakan Nusantara", publisher.contents.get(0).get("judul"));
        // A refresh goes back to page 1 with limit 2, so 2 items remain.
        pull(publisher.swipeRefresh);
        assertEquals(2, publisher.contents.size());
        assertEquals(1, publisher.page);
    }

    /**
     * The close button finishes the About screen.
     */
    @Test
    public void aboutCloses() throws Exception {
        About about = show(Robolectric.buildActivity(About.class, open(About.class)));
        about.findViewById(R.id.btnClose).performClick();
        assertTrue(about.isFinishing());
    }

    /**
     * Covers both ways in: a deep link whose path runs straight into the page address, and an
     * explicit intent with a url extra. Links that are not web pages are refused.
     */
    @Test
    public void webActivityLoadsTheLinkedPageAndCloses() throws Exception {
        Intent deepLink = link("weldelin://kbk1911494/webviewhttps://library.example/api/wl/page/privasi");
        // Resolving through the package manager checks that the manifest routes this link to
        // WebActivity.
        assertEquals(WebActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(deepLink, 0).activityInfo.name);
        // The page address loaded is everything after the webview prefix of the link, and
        // JavaScript is enabled for it.
        WebActivity privacy = show(Robolectric.buildActivity(WebActivity.class, deepLink));
        assertEquals("https://library.example/api/wl/page/privasi", shadowOf(privacy.webView).getLastLoadedUrl());
        assertTrue(privacy.webView.getSettings().getJavaScriptEnabled());
        privacy.onBackPressed(); // nothing to go back to in the page: the screen closes
        assertTrue(privacy.isFinishing());

        WebActivity page = show(Robolectric.buildActivity(WebActivity.class,
                open(WebActivity.class).putExtra("url", "https://library.example/api/wl/page/sambutan")));
        assertEquals("https://library.example/api/wl/page/sambutan", shadowOf(page.webView).getLastLoadedUrl());
        // The warning button finishes the screen even while a page is loaded.
        page.warningLayout.findViewById(R.id.btnWarning).performClick();
        assertTrue(page.isFinishing());

        // A javascript: target makes the screen finish before its web view is ever created, which
        // is why the field is still null.
        WebActivity script = show(Robolectric.buildActivity(WebActivity.class, link("weldelin://kbk1911494/webviewjavascript:alert(1)")));
        assertTrue(script.isFinishing()); // only web pages are opened
        assertNull(script.webView);
    }

    /**
     * Both checks go straight through the web view's installed clients, with no page actually
     * loading.
     */
    @Test
    public void aWebPageGetsNoCameraAndAMissingWalletAppIsToldNotCrashed() throws Exception {
        WebActivity page = show(Robolectric.buildActivity(WebActivity.class,
                open(WebActivity.class).putExtra("url", "https://library.example/api/wl/page/sambutan")));
        // A one-element array lets the anonymous request record its answer, since a captured local
        // must be effectively final.
        String[] answer = new String[1];
        // The request asks for camera and microphone. The chrome client has to answer it
        // synchronously with deny.
        shadowOf(page.webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://library.example"); }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { answer[0] = "granted"; }
            public void deny() { answer[0] = "denied"; }
        });
        assertEquals("denied", answer[0]); // nobody was asked

        // the payment page hands over to GoPay, which this device doesn't have
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String wallet : new String[] {"gojek://gopay/merchanttransfer?tref=1", "intent://gopay/merchanttransfer?tref=1"}) {
            // A request that looks like a user tap in the main frame.
            WebResourceRequest request = new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(wallet); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return true; }
                public String getMethod() { return "GET"; }
                public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
            };
            // With checkActivities(true), Robolectric throws ActivityNotFoundException when no app
            // resolves the link. The client must still return true, consuming the load, and show
            // the activity_not_found toast.
            assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, request));
            assertEquals(page.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
        }
        // After both failed hand-overs, the web screen stays open.
        assertFalse(page.isFinishing());
    }

    /**
     * Each menu entry opens its link: a tap on the row container starts an intent whose data is
     * the first link, and the row's button starts a VIEW intent for the second.
     */
    @Test
    public void appIntegrationListsTheMenuAndOpensEachLink() throws Exception {
        AppIntegration integration = show(Robolectric.buildActivity(AppIntegration.class, open(AppIntegration.class)));
        assertEquals(Arrays.asList("Katalog OPAC", "Jurnal Daring"), values(integration.menuItems, "nama"));
        row(integration.recyclerView, -1, "Katalog OPAC").findViewById(R.id.container).performClick();
        assertEquals("https://library.example/api/wl/page/privasi", started().getDataString());
        row(integration.recyclerView, -1, "Jurnal Daring").findViewById(R.id.button).performClick();
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://library.example/api/wl/page/sambutan", i.getDataString());
        // After refresh the list is reloaded, not appended.
        pull(integration.swipeRefresh);
        assertEquals(2, integration.menuItems.size()); // reloaded, not appended
    }
}
