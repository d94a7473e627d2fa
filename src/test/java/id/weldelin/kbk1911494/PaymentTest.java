/*
 * Drives the payment screens end to end under Robolectric. A cart or a point amount is opened in
 * PaymentMethods, and a method row is chosen and paid. The intents started by that click then feed
 * WebActivity, TransactionStatus and TransactionDetail, and the test checks what each one shows.
 * The helpers points, pay and status chain together, using the shared started() record so that
 * each step sees only the screens its own action opened. Screens.settle() follows every action
 * that reaches the server, so its answers are applied before the asserts. The status MidtransSDK
 * reports is set inside a test and cleared after each one.
 */
package id.weldelin.kbk1911494;

import static id.weldelin.kbk1911494.DonationTest.donationTab;
import static id.weldelin.kbk1911494.DonationTest.emptyCart;
import static id.weldelin.kbk1911494.DonationTest.opened;
import static id.weldelin.kbk1911494.DonationTest.opens;
import static id.weldelin.kbk1911494.DonationTest.pages;
import static id.weldelin.kbk1911494.DonationTest.row;
import static id.weldelin.kbk1911494.DonationTest.started;
import static id.weldelin.kbk1911494.DonationTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.books.DonationCatalogueFragment;
import app.books.TransactionListFragment;
import app.payment.DanamonToggleListener;
import com.midtrans.sdk.corekit.core.MidtransSDK;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;
import com.midtrans.sdk.uikit.views.danamon_online.DanamonOnlineActivity;
import id.weldelin.kbk1911494.main.DonationCart;
import id.weldelin.kbk1911494.main.Main;
import id.weldelin.kbk1911494.main.PaymentMethods;
import id.weldelin.kbk1911494.main.TransactionDetail;
import id.weldelin.kbk1911494.main.TransactionList;
import id.weldelin.kbk1911494.main.TransactionStatus;
import id.weldelin.kbk1911494.main.WebActivity;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.LibraryServer;

/** Payments: the methods, the Midtrans stand-in's answers, the status screen, the transactions and their detail. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void setUp() throws Exception {
        Screens.start();
    }

    @After
    public void unpaid() {
        // Clearing the reported status after every test keeps a success or failed status set in
        // one test from reaching the next one, where an unset status gives the pending layout.
        MidtransSDK.setStandInStatus(null);
    }

    /** PaymentMethods as the point tab opens it for an amount. */
    static PaymentMethods points(int amount) {
        // Type 1 with a JSON body whose total and sub_total both equal the amount and whose diskon
        // is 0; for example, points(10000) sends {"total":10000,"sub_total":10000,"diskon":0}.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentMethods.class).putExtra("type", 1)
                .putExtra("data", "{\"total\":" + amount + ",\"sub_total\":" + amount + ",\"diskon\":0}");
        PaymentMethods methods = Robolectric.buildActivity(PaymentMethods.class, intent).setup().get();
        // settle lets the method list load before the caller picks a row. The started() call after
        // it discards the intents recorded so far, so a later pay() returns only what the payment
        // opened.
        Screens.settle();
        started();
        return methods;
    }

    /** Chooses the method in the given row and pays; returns the screens that opened. */
    static List<Intent> pay(PaymentMethods methods, int row) {
        // A row must be selected before the button is pressed. Pressing it with no row chosen only
        // shows a prompt, as the second test checks.
        row(methods.recyclerView, row).itemView.performClick();
        methods.paymentButton.performClick();
        Screens.settle();
        return started();
    }

    /** The status screen that opened, shown. */
    static TransactionStatus status(List<Intent> intents) {
        // opened() picks the intent aimed at TransactionStatus out of the list. setup() runs the
        // activity through to resume, so the visibility of its success, pending and failed layouts
        // can be read.
        return Robolectric.buildActivity(TransactionStatus.class, opened(intents, TransactionStatus.class)).setup().get();
    }

    @Test
    public void payingTheCartLeavesItUnpaidShowsPendingAndRefreshesTheCart() {
        Screens.signIn("dodi@example.com", "perpustakaan1");
        // Emptying the cart first makes the single add below read as a badge of 1.
        emptyCart();
        Main main = donationTab();
        ((DonationCatalogueFragment.DonationAdapter.CatalogueViewHolder) row(pages(main).catalogueFragment.recyclerView, 0))
                .addToCartButton.performClick();
        Screens.settle();
        assertEquals("1", main.cartBadge.getText().toString());
        main.cartActionView.performClick();
        DonationCart cart = Robolectric.buildActivity(DonationCart.class, opened(started(), DonationCart.class)).setup().get();
        Screens.settle();
        cart.paymentButton.performClick();

        PaymentMethods methods = Robolectric.buildActivity(PaymentMethods.class, opened(started(), PaymentMethods.class)).setup().get();
        Screens.settle();
        // A cart payment lists four methods in this order. Row 1, the BCA virtual account, is the
        // one paid below.
        assertEquals(Arrays.asList("GoPay", "Virtual Account BCA", "Kartu Kredit", "ShopeePay"), values(methods.items, "name"));
        // The total equals the price of the one book added, Rp. 85,000, with no fee yet.
        assertEquals("Rp. 85,000", methods.totalText.getText().toString());
        row(methods.recyclerView, 1).itemView.performClick();
        Screens.settle();
        // Clicking a row checks its radio button. pay() then clicks the same row again before
        // pressing the button.
        assertTrue(((RadioButton) row(methods.recyclerView, 1).itemView.findViewById(R.id.radioButton)).isChecked());
        List<Intent> opened = pay(methods, 1);
        // One click on pay finishes the method screen and starts both the web payment page and the
        // status screen.
        assertTrue(methods.isFinishing());
        String url = opened(opened, WebActivity.class).getStringExtra("url");
        assertTrue(url.contains("/api/wl/payPage/"));
        assertEquals(View.VISIBLE, status(opened).pendingLayout.getVisibility());

        // the order took the cart: the badge and the cart are empty
        assertEquals(View.GONE, main.cartBadge.getVisibility());
        // A fresh DonationCart reloads its items, so an empty list and Rp. 0 show that the order
        // took the cart on the server side, not just on the badge.
        DonationCart after = Robolectric.buildActivity(DonationCart.class).setup().get();
        Screens.settle();
        assertTrue(after.cartItems.isEmpty());
        assertEquals("Rp. 0", after.totalText.getText().toString());

        // the order lists the book it bought
        TransactionDetail order = Robolectric.buildActivity(TransactionDetail.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("weldelin://kbk1911494/transactiondetail?id=" + url.substring(url.lastIndexOf('/') + 1)))).setup().get();
        Screens.settle();
        // The virtual account adds a fee: 85,000 + 4,000 = 89,000 grand total.
        assertEquals("Virtual Account BCA", order.paymentMethod.getText().toString());
        assertEquals("Rp. 4,000", order.paymentFee.getText().toString());
        assertEquals("Rp. 89,000", order.grandTotal.getText().toString());
        // The detail reuses the cart's row holder for its lines, and the assert below checks that
        // its remove button is hidden there.
        DonationCart.CartAdapter.CartItemHolder line = (DonationCart.CartAdapter.CartItemHolder) row(order.recyclerView, 0);
        assertEquals("Panduan Berkebun di Rumah", line.titleText.getText().toString());
        assertEquals("Rp. 85,000", line.priceText.getText().toString());
        assertEquals(View.GONE, line.removeButton.getVisibility());
    }

    @Test
    public void paymentNeedsAMethodAndShowsPaidOrFailedOnlyAsTheStandInAnswers() {
        Screens.signIn("sari@example.com", "bacabuku2024");
        PaymentMethods methods = points(10000);
        // With no method chosen, pressing pay only shows the prompt text and opens no payment
        // page.
        methods.paymentButton.performClick();
        Screens.settle();
        assertTrue(Screens.texts(methods).contains("Pilih metode pembayaran"));
        assertFalse(opens(started(), WebActivity.class));

        // With MidtransSDK set to report success, the status screen shows the success layout
        // instead of pending, and its close button finishes the screen.
        MidtransSDK.setStandInStatus(TransactionResult.STATUS_SUCCESS);
        TransactionStatus paid = status(pay(points(10000), 0));
        assertEquals(View.VISIBLE, paid.successLayout.getVisibility());
        assertEquals(View.GONE, paid.pendingLayout.getVisibility());
        paid.btnSuccessClose.performClick();
        assertTrue(paid.isFinishing());

        // A failed report makes the status screen show the failed layout.
        MidtransSDK.setStandInStatus(TransactionResult.STATUS_FAILED);
        assertEquals(View.VISIBLE, status(pay(points(10000), 0)).failedLayout.getVisibility());

        // an amount the library doesn't offer: the server's word, no payment
        PaymentMethods odd = points(12345);
        assertFalse(opens(pay(odd, 0), WebActivity.class));
        assertEquals(View.VISIBLE, odd.warningLayout.getVisibility());
        assertEquals("Nominal donasi Rp. 12.345 tidak tersedia", odd.warningText.getText().toString());
    }

    @Test
    public void danamonInstructionsToggleBeforeTheAccentIsSet() {
        DanamonOnlineActivity danamon = Robolectric.buildActivity(DanamonOnlineActivity.class).get();
        danamon.I = new TextView(danamon);
        danamon.J = new View(danamon);
        DanamonToggleListener toggle = new DanamonToggleListener(danamon);
        toggle.onClick(danamon.I);
        assertEquals(View.GONE, danamon.J.getVisibility());
        toggle.onClick(danamon.I);
        assertEquals(View.VISIBLE, danamon.J.getVisibility());
    }

    @Test
    public void transactionsListOrdersByStatusAndTheDetailPaysAgain() throws Exception {
        Screens.signIn("sari@example.com", "bacabuku2024");
        // A 100,000 point payment with row 0 (GoPay, as the detail shows later); the order id is
        // taken from the end of the pay URL.
        String url = opened(pay(points(100000), 0), WebActivity.class).getStringExtra("url");
        String id = url.substring(url.lastIndexOf('/') + 1);

        TransactionList list = Robolectric.buildActivity(TransactionList.class).setup().get();
        Screens.settle();
        assertEquals("Menunggu", list.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Berhasil", list.tabLayout.getTabAt(1).getText().toString());
        // The pending tab's fragment is found by the tag f0, and later the success tab's by f1.
        // The new order is first in its list.
        TransactionListFragment pending = (TransactionListFragment) list.getSupportFragmentManager().findFragmentByTag("f0");
        assertEquals(id, pending.transactions.get(0).get("id"));
        TransactionListFragment.TransactionAdapter.TransactionViewHolder row =
                (TransactionListFragment.TransactionAdapter.TransactionViewHolder) row(pending.recyclerView, 0);
        assertEquals("Menunggu", row.paymentStatus.getText().toString());
        assertEquals("Donasi Poin", row.donationType.getText().toString());
        assertEquals("Rp. 100,000", row.grandTotal.getText().toString());
        // The invoice number is kept to compare with the detail and to report the payment to the
        // server. started() then clears the record, so the row click's TransactionDetail intent is
        // the one found.
        String invoice = row.invoiceNo.getText().toString();
        started();
        row.container.performClick();

        TransactionDetail detail = Robolectric.buildActivity(TransactionDetail.class, opened(started(), TransactionDetail.class)).setup().get();
        Screens.settle();
        assertEquals(invoice, detail.invoiceNo.getText().toString());
        assertEquals("Rp. 100,000", detail.pointValue.getText().toString());
        assertEquals("GoPay", detail.paymentMethod.getText().toString());
        assertEquals("Menunggu Pembayaran", detail.statusBadge.getText().toString());
        // While the order is unpaid, the detail offers the how-to-pay button. Clicking it reopens
        // the same pay URL with a pending status screen and finishes the detail.
        assertEquals(View.VISIBLE, detail.btnHowToPay.getVisibility());
        detail.btnHowToPay.performClick();
        Screens.settle();
        List<Intent> opened = started();
        assertEquals(url, opened(opened, WebActivity.class).getStringExtra("url"));
        assertEquals(View.VISIBLE, status(opened).pendingLayout.getVisibility());
        assertTrue(detail.isFinishing());

        // paid (Midtrans tells the library): gone from the pending tab on refresh, listed under success
        LibraryServer.instance().notifyPayment(invoice, "settlement");
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener. Calling it
        // through reflection runs the same reload as a pull-to-refresh, without driving a gesture.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(pending.swipeRefreshLayout)).onRefresh();
        Screens.settle();
        // An indexOf below zero means the paid order is no longer in the pending list after the
        // reload.
        assertTrue(values(pending.transactions, "id").indexOf(id) < 0);
        // Selecting the second tab creates its fragment and loads the paid orders, with this order
        // first.
        list.tabLayout.getTabAt(1).select();
        Screens.settle();
        TransactionListFragment success = (TransactionListFragment) list.getSupportFragmentManager().findFragmentByTag("f1");
        assertEquals(id, success.transactions.get(0).get("id"));
        assertEquals("Berhasil", ((TransactionListFragment.TransactionAdapter.TransactionViewHolder)
                row(success.recyclerView, 0)).paymentStatus.getText().toString());

        // a link opens the paid order; an unknown order shows the server's word
        TransactionDetail linked = Robolectric.buildActivity(TransactionDetail.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("weldelin://kbk1911494/transactiondetail?id=" + id))).setup().get();
        Screens.settle();
        // For a paid order the badge changes and the how-to-pay button is hidden.
        assertEquals("Dibayar", linked.statusBadge.getText().toString());
        assertEquals(View.GONE, linked.btnHowToPay.getVisibility());
        // 999999 matches no order, so the detail shows the server's not-found message in its
        // warning text.
        TransactionDetail unknown = Robolectric.buildActivity(TransactionDetail.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("weldelin://kbk1911494/transactiondetail?id=999999"))).setup().get();
        Screens.settle();
        assertEquals("Transaksi tidak ditemukan", unknown.warningText.getText().toString());
    }
}
