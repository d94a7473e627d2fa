package app.gopay;

import android.content.DialogInterface;

import com.midtrans.sdk.uikit.views.gopay.payment.GoPayPaymentActivity;

/**
 * GoPayDismissListener
 * Listener untuk tombol dialog pada halaman GoPay
 * Menutup dialog tanpa aksi tambahan
 */
 public final class GoPayDismissListener implements DialogInterface.OnClickListener {

    // ===============================
    // GLOBAL STATE
    // ===============================
    public final GoPayPaymentActivity activity;

    // ===============================
    // IMPLEMENT LISTENER
    // ===============================
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // ===============================
        // DISMISS DIALOG
        // ===============================

        // Pastikan Activity belum selesai
        if (!activity.isFinishing()) {
            // Dismissing while the activity is finishing is skipped, so a late click on a closing
            // screen leaves the dialog to be torn down with the activity.
            dialog.dismiss();
        }
    }

    // ===============================
    // CONSTRUCTOR
    // ===============================
    public GoPayDismissListener(GoPayPaymentActivity activity) {
        // The listener holds the activity for as long as the dialog keeps the listener.
        this.activity = activity;
    }
}
