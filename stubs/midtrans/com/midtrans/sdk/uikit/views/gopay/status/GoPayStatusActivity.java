/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls. The stand-in never takes a payment: every payment it is asked for answers
 * unpaid (pending or failed); see com.midtrans.sdk.corekit.core.MidtransSDK.
 */
package com.midtrans.sdk.uikit.views.gopay.status;

import android.widget.TextView;

import com.midtrans.sdk.uikit.abstracts.BaseActivity;

/** The GoPay status screen (QR code and countdown). Members under their obfuscated names. */
public class GoPayStatusActivity extends BaseActivity {
    /** The countdown text. */
    public TextView H;
    /** The status text. */
    public TextView M;
    /** Whether the payment details are expanded. */
    public boolean N;
    /** The value the retry passes on with the order id. */
    public String K;

    /** Retries the payment of an order; the stand-in pays nothing, so there is nothing to retry. */
    public void r0(String orderId, String value) {
    }

    /** Shows a confirmation message; the stand-in has no screen to show it on. */
    public void s0(String message) {
    }

    /** The time left before the payment expires, as "mm:ss" (hours are added when there are any). */
    public static String formatRemaining(GoPayStatusActivity activity, long millis) {
        long seconds = millis / 1000L;
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        seconds = seconds % 60L;
        if (hours > 0) {
            return String.format(java.util.Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(java.util.Locale.US, "%02d:%02d", minutes, seconds);
    }
}
