/*
 * Robolectric tests of the donation flow. They reach Main's donation tab through the app's
 * start-up path, act on its catalogue and point fragments, the cart screen and the donor screens,
 * and check list fields, shown text and the JSON handed to PaymentMethods. The local started()
 * empties Robolectric's record of started activities on every call, so each call returns only the
 * screens opened since the previous one; opened and opens then search that list. Cart tests call
 * emptyCart first so that badge counts and totals start from nothing for the signed-in member.
 */
package id.weldelin.kbk1911494;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.adapters.PatronsAdapter;
import app.books.DonationCatalogueFragment;
import app.books.DonationFragment;
import app.books.DonationPointFragment;
import id.weldelin.kbk1911494.main.DetailBook;
import id.weldelin.kbk1911494.main.DetailUserDonation;
import id.weldelin.kbk1911494.main.DonationCart;
import id.weldelin.kbk1911494.main.Main;
import id.weldelin.kbk1911494.main.PaymentMethods;
import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.main.Splash;
import id.weldelin.kbk1911494.main.UserDonationList;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Donations: the donation tabs, the catalogue, the cart and its voucher, donors and their profiles. */
@RunWith(RobolectricTestRunner.class)
public class DonationTest {

    /**
     * Only Screens.start() runs here; each test signs in with its own member before opening any
     * screen.
     */
    @Before
    public void setUp() throws Exception {
        Screens.start();
    }

    /** Main in donation mode (the start's update check turns it on), on its donation tab. */
    static Main donationTab() {
        // Splash is built and settled, and then checkAppVersion() is called once more by hand.
        // Main is built only after that, so it starts in donation mode.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Screens.settle();
        splash.checkAppVersion();
        Screens.settle();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Screens.settle();
        main.bottomNav.setSelectedItemId(R.id.menuDonation);
        Screens.settle();
        // Drains the intents the start-up opened, so a test's first started() sees only its own
        // clicks.
        started();
        return main;
    }

    /**
     * The donation pager's adapter keeps the catalogue and point fragments as fields, which is how
     * the tests reach them.
     */
    static DonationFragment.DonationPagerAdapter pages(Main main) {
        return (DonationFragment.DonationPagerAdapter) main.donationFragment.viewPager.getAdapter();
    }

    /** Every screen started since the last call, oldest first (Robolectric hands out the latest first). */
    static List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        // Each removed intent is put at index 0, so the returned list reads oldest first. The loop
        // ends when Robolectric has none left, which leaves the record empty for the next call.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) out.add(0, i);
        return out;
    }

    /** The first of the intents that opens the screen. */
    static Intent opened(List<Intent> intents, Class<?> screen) {
        // The first match is returned; if none matches, the error message lists every intent that
        // was started.
        for (Intent intent : intents) if (intent.getComponent().getClassName().equals(screen.getName())) return intent;
        throw new AssertionError(screen.getSimpleName() + " not opened: " + intents);
    }

    static boolean opens(List<Intent> intents, Class<?> screen) {
        for (Intent intent : intents) if (intent.getComponent().getClassName().equals(screen.getName())) return true;
        return false;
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows not laid out, so the list is scrolled
     * to the position and settled first.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Screens.settle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Collects one field from each item in list order. A missing key gives null in its place.
     */
    static List<String> values(List<HashMap<String, String>> items, String key) {
        List<String> out = new ArrayList<>();
        for (HashMap<String, String> item : items) out.add(item.get(key));
        return out;
    }

    /** Removes every book from the signed-in member's cart with the cart screen's remove buttons. */
    static DonationCart emptyCart() {
        // A fresh cart screen, built without extras, loads the signed-in member's cart.
        DonationCart cart = Robolectric.buildActivity(DonationCart.class).setup().get();
        Screens.settle();
        // Always removes row 0 and settles, so the next book moves up. The cap of 10 stops the
        // loop even if a removal never empties the list.
        for (int i = 0; i < 10 && !cart.cartItems.isEmpty(); i++) {
            ((DonationCart.CartAdapter.CartItemHolder) row(cart.recyclerView, 0)).removeButton.performClick();
            Screens.settle();
        }
        return cart;
    }

    /**
     * Point donations offer fixed amounts as radio buttons. The payment button stays disabled
     * until one is chosen, and the order it sends carries that amount.
     */
    @Test
    public void donationTabsOfferPointAmountsAndPayTheChosenOne() throws Exception {
        Screens.signIn("dodi@example.com", "perpustakaan1");
        Main main = donationTab();
        DonationFragment donation = main.donationFragment;
        assertEquals("Donasi Buku", donation.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Donasi Poin", donation.tabLayout.getTabAt(1).getText().toString());
        donation.tabLayout.getTabAt(1).select();
        Screens.settle();
        DonationPointFragment points = pages(main).pointFragment;
        List<String> amounts = new ArrayList<>();
        for (int i = 0; i < points.pointContainer.getChildCount(); i++) {
            amounts.add(((RadioButton) points.pointContainer.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Rp. 10,000", "Rp. 25,000", "Rp. 50,000", "Rp. 100,000", "Rp. 250,000"), amounts);
        assertTrue(Screens.texts(main).contains("Rp. 250,000"));

        // nothing is paid before an amount is chosen
        assertFalse(points.paymentButton.isEnabled());
        points.paymentButton.performClick();
        assertFalse(opens(started(), PaymentMethods.class));

        // The second button, 25,000, is chosen. The order then has total and sub_total 25000 and
        // diskon 0, with type 1; the cart checkout below sends type 0.
        points.pointContainer.getChildAt(1).performClick();
        assertTrue(points.paymentButton.isEnabled());
        points.paymentButton.performClick();
        Intent pay = opened(started(), PaymentMethods.class);
        assertEquals(1, pay.getIntExtra("type", -1));
        JSONObject order = new JSONObject(pay.getStringExtra("data"));
        assertEquals(25000, order.getInt("total"));
        assertEquals(25000, order.getInt("sub_total"));
        assertEquals(0, order.getInt("diskon"));

        // Closing the info box hides it completely (GONE), rather than only making it invisible.
        points.closeInfoButton.performClick();
        assertEquals(View.GONE, points.infoContainer.getVisibility());
    }

    @Test
    public void catalogueSortsByPriceAndTitleAndSearches() {
        Screens.signIn("dodi@example.com", "perpustakaan1");
        Main main = donationTab();
        DonationCatalogueFragment catalogue = pages(main).catalogueFragment;
        assertEquals(Arrays.asList("Panduan Berkebun di Rumah", "Belajar Python dari Nol", "Cerita Rakyat dari Sabang sampai Merauke",
                "Statistics for Everyday Life"), values(catalogue.items, "judul"));
        // Catalogue rows show the price with a dot as the thousands mark, while the cart uses a
        // comma: 85000 appears here as Rp. 85.000.
        assertEquals("Rp. 85.000", ((DonationCatalogueFragment.DonationAdapter.CatalogueViewHolder) row(catalogue.recyclerView, 0)).priceView.getText().toString());

        catalogue.fab.performClick();
        assertTrue(catalogue.sortMenu.isShowing());
        catalogue.sortPriceHighLowLayout.performClick();
        Screens.settle();
        assertFalse(catalogue.sortMenu.isShowing());
        // High to low orders the harga values numerically: 150000, 120000, 85000, 65000. The top
        // row then shows the 150000 book.
        assertEquals(Arrays.asList("150000", "120000", "85000", "65000"), values(catalogue.items, "harga"));
        assertEquals("Statistics for Everyday Life",
                ((DonationCatalogueFragment.DonationAdapter.CatalogueViewHolder) row(catalogue.recyclerView, 0)).titleView.getText().toString());

        // The later sort choices are made without reopening the menu.
        catalogue.sortPriceLowHighLayout.performClick();
        Screens.settle();
        assertEquals(Arrays.asList("65000", "85000", "120000", "150000"), values(catalogue.items, "harga"));

        catalogue.sortTitleAZLayout.performClick();
        Screens.settle();
        assertEquals(Arrays.asList("Belajar Python dari Nol", "Cerita Rakyat dari Sabang sampai Merauke", "Panduan Berkebun di Rumah",
                "Statistics for Everyday Life"), values(catalogue.items, "judul"));

        catalogue.sortTitleZALayout.performClick();
        Screens.settle();
        assertEquals("Statistics for Everyday Life", catalogue.items.get(0).get("judul"));

        // a keyword narrows the sorted list; one that matches nothing empties it
        catalogue.keywordInput.setText("python");
        // The search runs on the keyboard's search action, not on each change to the text.
        catalogue.keywordInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle();
        assertEquals(Arrays.asList("Belajar Python dari Nol"), values(catalogue.items, "judul"));
        catalogue.keywordInput.setText("tidak ada judul begini");
        catalogue.keywordInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle();
        // A keyword with no match leaves an empty list rather than restoring the previous one.
        assertTrue(catalogue.items.isEmpty());
    }

    @Test
    public void addingToCartUpdatesTheBadgeAndBuyNowOpensTheCart() {
        Screens.signIn("dodi@example.com", "perpustakaan1");
        // Emptied first, so the badge starts hidden and the first add shows 1.
        emptyCart();
        Main main = donationTab();
        assertEquals(View.GONE, main.cartBadge.getVisibility());
        DonationCatalogueFragment catalogue = pages(main).catalogueFragment;

        ((DonationCatalogueFragment.DonationAdapter.CatalogueViewHolder) row(catalogue.recyclerView, 0)).addToCartButton.performClick();
        Screens.settle();
        assertTrue(Screens.texts(main).contains("Ditambahkan ke keranjang"));
        // This started() also clears the record, so the buy-now check below sees only the buy-now
        // intent.
        assertFalse(opens(started(), DonationCart.class));
        assertEquals(View.VISIBLE, main.cartBadge.getVisibility());
        assertEquals("1", main.cartBadge.getText().toString());

        ((DonationCatalogueFragment.DonationAdapter.CatalogueViewHolder) row(catalogue.recyclerView, 1)).buyNowButton.performClick();
        Screens.settle();
        opened(started(), DonationCart.class);
        assertEquals("2", main.cartBadge.getText().toString());

        // The cart action in Main's toolbar opens the same cart, holding both books in the order
        // they were added.
        main.cartActionView.performClick();
        DonationCart cart = Robolectric.buildActivity(DonationCart.class, opened(started(), DonationCart.class)).setup().get();
        Screens.settle();
        assertEquals(Arrays.asList("Panduan Berkebun di Rumah", "Belajar Python dari Nol"), values(cart.cartItems, "judul"));
    }

    @Test
    public void cartRemovesABookAppliesAVoucherAndChecksOut() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        Main main = donationTab();
        // Here donationTab() comes before emptyCart(), so Main's badge is checked later against
        // the cart as it now stands.
        emptyCart();
        DonationCatalogueFragment catalogue = pages(main).catalogueFragment;
        ((DonationCatalogueFragment.DonationAdapter.CatalogueViewHolder) row(catalogue.recyclerView, 0)).addToCartButton.performClick();
        Screens.settle();
        ((DonationCatalogueFragment.DonationAdapter.CatalogueViewHolder) row(catalogue.recyclerView, 1)).buyNowButton.performClick();
        Screens.settle();
        DonationCart cart = Robolectric.buildActivity(DonationCart.class, opened(started(), DonationCart.class)).setup().get();
        Screens.settle();
        assertEquals(Arrays.asList("Panduan Berkebun di Rumah", "Belajar Python dari Nol"), values(cart.cartItems, "judul"));
        assertEquals("Rp. 205,000", cart.subTotalText.getText().toString());
        assertEquals("Rp. 205,000", cart.totalText.getText().toString());
        cart.couponInput.setText("HEMAT10");
        cart.redeemButton.performClick();
        Screens.settle();
        assertEquals("Rp. 184,500", cart.totalText.getText().toString());

        // removing a book reloads the cart and drops the voucher priced for the old one
        ((DonationCart.CartAdapter.CartItemHolder) row(cart.recyclerView, 1)).removeButton.performClick();
        Screens.settle();
        assertEquals(Arrays.asList("Panduan Berkebun di Rumah"), values(cart.cartItems, "judul"));
        assertEquals("Rp. 85,000", cart.totalText.getText().toString());
        assertEquals("Rp. 0", cart.discountText.getText().toString());
        // "-" is the appliedCode value meaning no voucher, and the code input reappears.
        assertEquals("-", cart.appliedCode);
        assertEquals(View.VISIBLE, cart.discountInputContainer.getVisibility());
        // Main's badge follows the removal made on the cart screen.
        assertEquals("1", main.cartBadge.getText().toString());
        cart.couponInput.setText("");

        // an empty code stays here; an unknown one gets the server's word; a valid one prices the cart
        // (each message is a snackbar: the one before it has made way once the clock moves on)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With the input empty, the redeem click shows only the required-field message and leaves
        // the totals as they were.
        cart.redeemButton.performClick();
        Screens.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(Screens.texts(cart).contains("Kode wajib diisi"));
        cart.couponInput.setText("SALAH");
        cart.redeemButton.performClick();
        Screens.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The total is still the plain subtotal after the unknown code.
        assertTrue(Screens.texts(cart).contains("Kode voucher SALAH tidak ditemukan"));
        assertEquals("Rp. 85,000", cart.totalText.getText().toString());
        cart.couponInput.setText("HEMAT10");
        cart.redeemButton.performClick();
        Screens.settle();
        assertEquals("Rp. 8,500", cart.discountText.getText().toString());
        assertEquals("Rp. 76,500", cart.totalText.getText().toString());
        assertEquals(View.VISIBLE, cart.redeemResultContainer.getVisibility());

        // undoing the voucher restores the subtotal; applying it again keeps it for the payment
        cart.repeatButton.performClick();
        assertEquals("Rp. 0", cart.discountText.getText().toString());
        assertEquals("Rp. 85,000", cart.totalText.getText().toString());
        assertEquals("-", cart.appliedCode);
        cart.redeemButton.performClick();
        Screens.settle();

        // Payment starts PaymentMethods with type 0 and a JSON order. The order holds the totals,
        // the voucher code and one line per book (id_konten, qty, harga as strings), and the cart
        // then finishes.
        cart.paymentButton.performClick();
        Intent pay = opened(started(), PaymentMethods.class);
        assertEquals(0, pay.getIntExtra("type", -1));
        JSONObject order = new JSONObject(pay.getStringExtra("data"));
        assertEquals(76500, order.getInt("total"));
        assertEquals(85000, order.getInt("sub_total"));
        assertEquals(8500, order.getInt("diskon"));
        assertEquals("HEMAT10", order.getString("kode_voucher"));
        JSONObject line = order.getJSONArray("data").getJSONObject(0);
        assertEquals("9", line.getString("id_konten"));
        assertEquals("1", line.getString("qty"));
        assertEquals("85000", line.getString("harga"));
        assertTrue(cart.isFinishing());

        // the last book removed: nothing left to pay
        DonationCart empty = emptyCart();
        assertEquals("Rp. 0", empty.totalText.getText().toString());
        assertFalse(empty.paymentButton.isEnabled());
        assertEquals(View.GONE, empty.redeemContainer.getVisibility());
    }

    @Test
    public void donorListOpensADonorProfileThatCanBeReported() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        UserDonationList list = Robolectric.buildActivity(UserDonationList.class).setup().get();
        Screens.settle();
        List<String> names = values(list.items, "nama");
        assertTrue(names.containsAll(Arrays.asList("Sari Wulandari", "Yayasan Literasi Bangsa", "Komunitas Pecinta Buku")));
        int yayasan = names.indexOf("Yayasan Literasi Bangsa");
        // Row positions come from the index in the items list, so the row clicked is that donor's.
        row(list.recyclerView, yayasan).itemView.findViewById(R.id.container).performClick();
        Intent open = opened(started(), DetailUserDonation.class);

        DetailUserDonation detail = Robolectric.buildActivity(DetailUserDonation.class, open).setup().get();
        Screens.settle();
        assertEquals("Yayasan Literasi Bangsa", detail.nameText.getText().toString());
        assertEquals("Lembaga Donor", detail.positionText.getText().toString());
        assertEquals(Arrays.asList("Dasar-Dasar Pemrograman Java", "Matematika Ceria untuk Anak"), values(detail.items, "judul"));

        // the report needs a reason; a too short one gets the server's word; a real one is taken
        shadowOf(detail).clickMenuItem(R.id.menuReport);
        Dialog report = ShadowDialog.getLatestDialog();
        EditText reason = report.findViewById(R.id.description);
        // Submitting an empty reason sets an error on the field and keeps the dialog open.
        report.findViewById(R.id.btnPositive).performClick();
        Screens.settle();
        assertEquals("Alasan wajib diisi", reason.getError().toString());
        assertTrue(report.isShowing());
        reason.setText("spam");
        // A short reason closes the dialog, and the rejection is then shown as text on the
        // profile.
        report.findViewById(R.id.btnPositive).performClick();
        Screens.settle();
        assertFalse(report.isShowing());
        assertTrue(Screens.texts(detail).contains("Tuliskan alasan laporan Anda"));

        // The menu item builds a new dialog each time, so the latest one is fetched again.
        shadowOf(detail).clickMenuItem(R.id.menuReport);
        report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.description)).setText("Foto profil tidak pantas");
        report.findViewById(R.id.btnPositive).performClick();
        Screens.settle();
        assertTrue(Screens.texts(detail).contains("Terima kasih, laporan Anda tentang profil Yayasan Literasi Bangsa akan kami tinjau"));
    }

    @Test
    public void donorProfileOpensFromALink() {
        Screens.signIn("sari@example.com", "bacabuku2024");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("weldelin://kbk1911494/detailuserdonation?id=3"));
        DetailUserDonation detail = Robolectric.buildActivity(DetailUserDonation.class, link).setup().get();
        Screens.settle();
        assertEquals("Komunitas Pecinta Buku", detail.nameText.getText().toString());
        assertEquals(Arrays.asList("Resep Masakan Nusantara"), values(detail.items, "judul"));

        // one's own profile can't be reported
        Intent own = new Intent(Intent.ACTION_VIEW, Uri.parse("weldelin://kbk1911494/detailuserdonation?id=1"));
        DetailUserDonation mine = Robolectric.buildActivity(DetailUserDonation.class, own).setup().get();
        Screens.settle();
        shadowOf(mine).clickMenuItem(R.id.menuReport);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.description)).setText("Profil ini palsu");
        report.findViewById(R.id.btnPositive).performClick();
        Screens.settle();
        assertTrue(Screens.texts(mine).contains("Anda tidak dapat melaporkan profil Anda sendiri"));

        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("weldelin://kbk1911494/detailuserdonation?id=999"));
        // The unknown profile's activity is not kept; only the toast is checked.
        Robolectric.buildActivity(DetailUserDonation.class, unknown).setup();
        Screens.settle();
        assertEquals("Profil donatur tidak ditemukan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readingABookWithDonorsShowsThemBeforeTheReader() throws Exception {
        Screens.signIn("anggota@example.com", "rahasia123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailBook.class).putExtra("id_konten", "2");
        DetailBook book = Robolectric.buildActivity(DetailBook.class, intent).setup().get();
        Screens.settle();
        // Drains the intents from DetailBook's load, so the one checked later is the Reader
        // intent.
        started();
        book.readButton.performClick();
        Dialog donors = ShadowDialog.getLatestDialog();
        assertTrue(donors.isShowing());
        RecyclerView list = donors.findViewById(R.id.recyclerView);
        // row() scrolls the dialog's own list, so the first holder is laid out before it is cast
        // and read.
        PatronsAdapter.PatronViewHolder first = (PatronsAdapter.PatronViewHolder) row(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Yayasan Literasi Bangsa", first.fullNameView.getText().toString());
        assertEquals("Donasi 1 buku", first.quantityView.getText().toString());

        donors.findViewById(R.id.btnContinue).performClick();
        assertFalse(donors.isShowing());
        // The Reader gets read_mode true and a JSON data extra whose id is the book's id.
        Intent read = opened(started(), Reader.class);
        assertTrue(read.getBooleanExtra("read_mode", false));
        assertEquals("2", new JSONObject(read.getStringExtra("data")).getString("id"));
    }
}
