/*
 * Robolectric tests that sign a user in, build Main and check its home tab: the order of section
 * types in homeFragment.items, what tapping banners, sections, categories and integration rows
 * starts, partner-library sign-in and registration, banner auto-turning, and pull-to-refresh with
 * failure and retry. Each test begins with home() or the same steps, then acts on rows found by
 * row() and reads the resulting intent with started(). Because started() drains the queue of
 * started activities, each call sees only what the action since the previous call opened. Several
 * tests swap main.api.httpClient for an interceptor-wrapped copy to record or break requests.
 */
package id.weldelin.kbk1911494;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import app.adapters.BannerPagerAdapter;
import app.books.HomeFragment;
import id.weldelin.kbk1911494.main.*;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import okhttp3.OkHttpClient;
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
import org.robolectric.shadows.ShadowToast;

/** The home tab (donasiBeranda + initialData), what its rows open, the partner libraries, refresh and retry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h3000dp")
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Screens.start();
        // Without this, a helper built by an earlier test in the same JVM would carry its session
        // and client into this one.
        AppStorageHelper.instance = null; // a fresh process: no helper left from another test
    }

    /** Signs in and opens Main, whose home tab loads at once. */
    static Main home(String email, String password) {
        Screens.signIn(email, password);
        // Drains whatever the sign-in started, so the next started() returns only what Main itself
        // opens.
        started();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Screens.settle();
        return main;
    }

    /** The last activity started since the previous call. */
    static Intent started() {
        Intent last = null;
        // Keeps pulling until the queue is empty and remembers the last intent; it returns null
        // when nothing started, which the assertNull(started()) checks rely on, and a second call
        // in a row also returns null.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    static String screen(Intent i) {
        // Throws NullPointerException for an implicit intent, which has no component, so
        // ACTION_VIEW intents are checked through their action and data instead.
        return i.getComponent().getClassName();
    }

    /** The row of a list whose view type (or, for type -1, whose text) matches, scrolled to where needed. */
    static View row(RecyclerView list, int type, String text) {
        // A RecyclerView only has children for the rows bound on screen, so each pass checks the
        // attached children first and, if none matches, scrolls to the next position and settles
        // so more rows get bound; it returns null if no pass finds a match.
        for (int p = 0; p <= list.getAdapter().getItemCount(); p++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                // Type -1 switches to a substring match on the row's visible text, so "SMA Negeri"
                // finds the card titled "Perpustakaan SMA Negeri 1 Harapan".
                if (type >= 0 ? list.getChildViewHolder(v).getItemViewType() == type : textsOf(v).contains(text)) return v;
            }
            list.scrollToPosition(p);
            Screens.settle();
        }
        return null;
    }

    static String textsOf(View v) {
        // A hidden or gone view adds nothing and its children are not visited, so text on a gone
        // button is never matched.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each TextView's text is followed by a newline, then children are appended depth-first in
        // layout order.
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(textsOf(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    static RecyclerView inner(View row) {
        return row.findViewById(R.id.recyclerView);
    }

    static List<String> values(List<HashMap<String, String>> items, String key) {
        List<String> out = new ArrayList<>();
        // One value per item in list order, with null where an item has no such key.
        for (HashMap<String, String> m : items) out.add(m.get(key));
        return out;
    }

    /** What a pull-down gesture ends in: the refresh listener the screen registered. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // Reads the layout's private listener field by reflection and calls onRefresh directly,
        // since Robolectric cannot drive the drag; getDeclaredField throws NoSuchFieldException if
        // the library renames the field.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        // Lets the reload started by onRefresh finish before the caller asserts.
        Screens.settle();
    }

    @Test
    public void homeShowsEverySectionInTheServersOrder() {
        Main main = home("anggota@example.com", "rahasia123");
        RecyclerView list = main.homeFragment.recyclerView;
        // banner, donors, partners, top readers, categories, recommended, integrations, then the 3 sections
        assertEquals(Arrays.asList("1", "6", "7", "3", "5", "4", "8", "2", "2", "2"), values(main.homeFragment.items, "type"));
        String texts = Screens.texts(main);
        for (String t : new String[]{"Buku Terbaru", "Paling Banyak Dibaca", "Fiksi Pilihan", "Pengantar Ekonomi Digital",
                "Sari Wulandari", "Yayasan Literasi Bangsa", "Perpustakaan SMA Negeri 1 Harapan", "Dodi Pratama",
                main.getString(R.string.categories), main.getString(R.string.recommended_books), "Katalog OPAC", "Jurnal Daring"}) {
            assertTrue(t + " in\n" + texts, texts.contains(t));
        }
        assertFalse(texts.contains("Komunitas Pecinta Buku")); // a donor outside priorities 1-3 is not featured
        // The banner row (type 1) holds a ViewPager with one page per banner, two here.
        assertEquals(2, ((ViewPager) row(list, 1, null).findViewById(R.id.viewPager)).getAdapter().getCount());
        // Budi is a member of the first partner library and may register with the second
        RecyclerView partners = inner(row(list, 7, null));
        // Partner cards are found by name; which button is visible depends on the signed-in user's
        // relation to that library.
        assertEquals(View.VISIBLE, row(partners, -1, "SMA Negeri").findViewById(R.id.btnSignIn).getVisibility());
        assertEquals(View.VISIBLE, row(partners, -1, "Bina Ilmu").findViewById(R.id.btnRegister).getVisibility());
    }

    @Test
    public void homeRowsOpenTheirScreens() {
        Main main = home("anggota@example.com", "rahasia123");
        RecyclerView list = main.homeFragment.recyclerView;
        View section = row(list, 2, null);
        section.findViewById(R.id.sectionMore).performClick();
        Intent i = started();
        assertEquals(SectionDetail.class.getName(), screen(i));
        // Both extras are joined so a single failure message shows the id and the title together.
        assertEquals("1 Buku Terbaru", i.getStringExtra("id") + " " + i.getStringExtra("title"));
        inner(section).getChildAt(0).findViewById(R.id.container).performClick(); // the newest book
        i = started();
        // The first child of the section's inner list is expected to open DetailBook with
        // id_konten 8.
        assertEquals(DetailBook.class.getName() + " 8", screen(i) + " " + i.getStringExtra("id_konten"));

        RecyclerView categories = inner(row(list, 5, null));
        View first = categories.getChildAt(0);
        first.performClick();
        i = started();
        assertEquals(DetailCategory.class.getName(), screen(i));
        // The category name extra must equal the title text of the tapped tile.
        assertEquals(((TextView) first.findViewById(R.id.title)).getText().toString(), i.getStringExtra("nama_kategori"));
        row(categories, -1, main.getString(R.string.all_category)).performClick();
        assertEquals(Categories.class.getName(), screen(started()));

        ViewPager banners = row(list, 1, null).findViewById(R.id.viewPager);
        banners.getChildAt(1).findViewById(R.id.bannerImage).performClick(); // its url_link is "-": nothing opens
        assertNull(started());
        HashMap<String, String> noLink = new HashMap<>(); // nor does a banner sent without url_link
        noLink.put("url_banner", "https://library.example/img/banner-2.png");
        // An adapter built outside the home list with one map that has no url_link;
        // instantiateItem into a throwaway FrameLayout yields a page whose tap can be checked on
        // its own.
        BannerPagerAdapter unlinked = new BannerPagerAdapter(new ArrayList<>(Collections.singletonList(noLink)), main);
        ((View) unlinked.instantiateItem(new FrameLayout(main), 0)).findViewById(R.id.bannerImage).performClick();
        assertNull(started());
        banners.getChildAt(0).findViewById(R.id.bannerImage).performClick();
        i = started();
        assertEquals(WebActivity.class.getName(), screen(i));
        // The first banner has a link, so its tap opens WebActivity with that link in the url
        // extra.
        assertEquals("https://library.example/api/wl/page/sambutan", i.getStringExtra("url"));

        row(inner(row(list, 8, null)), -1, "Katalog OPAC").findViewById(R.id.container).performClick();
        i = started();
        // Integration rows open an implicit ACTION_VIEW intent, so action and data are compared
        // rather than the component.
        assertEquals(Intent.ACTION_VIEW + " https://library.example/api/wl/page/privasi", i.getAction() + " " + i.getDataString());

        row(list, 3, null).findViewById(R.id.btnClose).performClick(); // top readers can be closed
        Screens.settle();
        // Closing removes the type "3" item from the fragment's list, not just its view.
        assertFalse(values(main.homeFragment.items, "type").contains("3"));
    }

    @Test
    public void theBannersTurnByThemselvesUntilTheScreenCloses() {
        Screens.signIn("anggota@example.com", "rahasia123");
        started();
        // The controller is kept so the test can later drive the lifecycle through pause, stop and
        // destroy.
        ActivityController<Main> screen = Robolectric.buildActivity(Main.class).setup();
        Screens.settle();
        ViewPager banners = row(screen.get().homeFragment.recyclerView, 1, null).findViewById(R.id.viewPager);
        int shown = banners.getCurrentItem();
        // Advances the paused main looper's clock by 5 seconds, running any delayed posts due in
        // that time; the page must have changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotEquals(shown, banners.getCurrentItem());
        screen.pause().stop().destroy();
        shown = banners.getCurrentItem();
        // After destroy, 25 more seconds of posts leave the page where it was, so the timer stops
        // with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(shown, banners.getCurrentItem());
    }

    @Test
    public void partnerRegistrationIsConfirmedThenWaits() {
        // Dodi is signed in because this user may still register with Bina Ilmu.
        Main main = home("dodi@example.com", "perpustakaan1");
        RecyclerView partners = inner(row(main.homeFragment.recyclerView, 7, null));
        row(partners, -1, "Bina Ilmu").findViewById(R.id.btnRegister).performClick();
        // The register button opens a confirmation dialog; its whole decor view is searched for
        // the confirmation text.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(textsOf(confirm.getWindow().getDecorView()).contains(main.getString(R.string.confirm_register_affiliate)));
        confirm.findViewById(R.id.btnCancel).performClick(); // cancelled: nothing is sent
        Screens.settle();
        // After cancelling, the card keeps its register button.
        assertEquals(View.VISIBLE, row(partners, -1, "Bina Ilmu").findViewById(R.id.btnRegister).getVisibility());

        row(partners, -1, "Bina Ilmu").findViewById(R.id.btnRegister).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Screens.settle();
        assertEquals("Permintaan pendaftaran ke Perpustakaan Kampus Bina Ilmu telah dikirim", ShadowToast.getTextOfLatestToast());
        // the home reloads and the card now waits for approval
        View card = row(inner(row(main.homeFragment.recyclerView, 7, null)), -1, "Bina Ilmu");
        // The reloaded card hides the register button in favour of the waiting button.
        assertEquals(View.GONE, card.findViewById(R.id.btnRegister).getVisibility());
        card.findViewById(R.id.btnWaiting).performClick();
        assertEquals(main.getString(R.string.waiting_register_approval), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partnerSignInReopensMainUnderThePartnersSession() {
        Main main = home("anggota@example.com", "rahasia123");
        // Signing in to a partner library starts Main again rather than changing the current
        // screen.
        row(inner(row(main.homeFragment.recyclerView, 7, null)), -1, "SMA Negeri").findViewById(R.id.btnSignIn).performClick();
        Screens.settle();
        Intent i = started();
        assertEquals(Main.class.getName(), screen(i));
        // what the stand-in receives from here on, as it goes on the wire
        List<okhttp3.Request> sent = Collections.synchronizedList(new ArrayList<>());
        // A network interceptor sees requests after the app's own interceptors, with the headers
        // as sent; the new Main's requests pass through it only because it reaches the network
        // through this same client.
        main.api.httpClient = main.api.httpClient.newBuilder().addNetworkInterceptor(chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        }).build();
        Main again = Robolectric.buildActivity(Main.class, i).setup().get();
        Screens.settle();
        assertEquals(10, again.homeFragment.items.size()); // the new session is accepted
        // The first request after relaunch is the home load; its headers carry the partner
        // session's values.
        okhttp3.Request home = sent.get(0);
        assertEquals("1911495", home.header("CLIENTID"));
        assertEquals("14", home.header("MAXDAY"));
        assertEquals("5", home.header("MAXCONTENT"));
        // KEY must equal the token main.api now holds.
        assertEquals(main.api.getToken(), home.header("KEY"));
    }

    @Test
    public void pullRefreshesAndAFailureOffersRetry() throws Exception {
        Main main = home("anggota@example.com", "rahasia123");
        HomeFragment home = main.homeFragment;
        pull(home.swipeRefreshLayout);
        assertEquals(10, home.items.size()); // reloaded, not appended

        // Kept so the working client can be restored before the retry.
        OkHttpClient working = main.api.httpClient;
        // An application interceptor that throws stops every request before it reaches the
        // network, and the fragment shows the exception's message.
        main.api.httpClient = working.newBuilder().addInterceptor(chain -> {
            throw new IOException("Server tidak dapat dihubungi");
        }).build();
        pull(home.swipeRefreshLayout);
        assertEquals(View.VISIBLE, home.warningLayout.getVisibility());
        assertEquals("Server tidak dapat dihubungi", home.warningText.getText().toString());
        // Restored before tapping retry so the retry load succeeds.
        main.api.httpClient = working;
        home.warningLayout.findViewById(R.id.btnWarning).performClick();
        Screens.settle();
        assertEquals(View.GONE, home.warningLayout.getVisibility());
        assertEquals(View.VISIBLE, home.swipeRefreshLayout.getVisibility());
        // The retry reloads the full list of 10 items.
        assertEquals(10, home.items.size());

        // a session the server no longer knows ends in the sign-in screen
        main.api.prefsEditor.putString("KEY", "expired").commit();
        // Drains earlier starts so the next started() is the one the rejected session causes.
        started();
        pull(home.swipeRefreshLayout);
        assertEquals(Login.class.getName(), screen(started()));
        assertTrue(main.isFinishing());
    }
}
