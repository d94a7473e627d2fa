package app.gopay;

import android.content.DialogInterface;

import com.midtrans.sdk.uikit.views.gopay.payment.GoPayPaymentActivity;

/**
 * GoPayRetryListener
 * Listener untuk tombol di dialog pembayaran
 * Menutup dialog lalu meneruskan respons transaksi terakhir ke activity
 */
public final class GoPayRetryListener implements DialogInterface.OnClickListener {

    // ===============================
    // GLOBAL
    // ===============================
    public final GoPayPaymentActivity activity;

    // ===============================
    // CALLBACK
    // ===============================
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // ===============================
        // PASTIKAN ACTIVITY MASIH VALID
        // ===============================
        if (!activity.isFinishing()) {

            // Tutup dialog
            dialog.dismiss();

            // Teruskan respons transaksi terakhir ke activity
            activity.j0(0, activity.J.transactionResponse);
        }
    }

    // ===============================
    // CONSTRUCTOR
    // ===============================
    public GoPayRetryListener(GoPayPaymentActivity activity) {
        // Dismissal and forwarding both depend on this activity not finishing; when it is
        // finishing, the click does nothing at all.
        this.activity = activity;
    }
}
