package app.gopay;

import android.view.View;

import com.midtrans.sdk.uikit.views.gopay.payment.GoPayPaymentActivity;

/**
 * View.OnClickListener pada halaman pembayaran GoPay.
 *
 * Jika activity sudah dalam mode deeplink, URL deeplink dari respons
 * transaksi terakhir diteruskan ke activity; jika belum, pembayaran
 * GoPay dimulai melalui presenter.
 */
public final class GoPayPayButtonListener implements View.OnClickListener {

    // ===== STATE =====
    /** Activity pembayaran GoPay */
    public final GoPayPaymentActivity activity;

    // ===== CONSTRUCTOR =====
    public GoPayPayButtonListener(GoPayPaymentActivity activity) {
        // Simpan activity untuk akses UI & deeplink
        this.activity = activity;
    }

    // ===== CLICK HANDLER =====
    @Override
    public void onClick(View v) {

        // ===== MODE DEEPLINK =====
        if (activity.M) {

            // Teruskan URL deeplink dari respons transaksi terakhir ke activity
            activity.q0(activity.J.transactionResponse.getDeeplinkUrl());

        } else {

            // ===== MULAI PEMBAYARAN GOPAY =====
            activity.d0();

            // Kirim request pembayaran GoPay dengan token autentikasi
            // Callback akan tangani hasil berdasarkan status
            GoPayPresenter presenter = (GoPayPresenter) activity.J;
            // The token is read at click time rather than cached, so each attempt uses whatever
            // token the SDK currently holds.
            String token = presenter.getMidtransSDK().readAuthenticationToken();
            // The result callback stores the response on the presenter, which the deeplink branch
            // later reads; a click in deeplink mode before any response arrives has no response to
            // read.
            presenter.getMidtransSDK().paymentUsingGoPay(token, new TransactionResultCallback(presenter));
        }
    }
}
