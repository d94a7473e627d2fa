/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls. The stand-in never takes a payment: every payment it is asked for answers
 * unpaid (pending or failed); see com.midtrans.sdk.corekit.core.MidtransSDK.
 */
package com.midtrans.sdk.uikit.views.gopay.payment;

import com.midtrans.sdk.corekit.models.TransactionResponse;
import com.midtrans.sdk.uikit.abstracts.BaseActivity;
import com.midtrans.sdk.uikit.abstracts.BasePaymentPresenter;

/** The GoPay payment screen. Members under their obfuscated names. */
public class GoPayPaymentActivity extends BaseActivity {
    /** Whether the screen is in deeplink mode (a charge answer with a deeplink arrived). */
    public boolean M;
    /** The screen's presenter. */
    public BasePaymentPresenter<?> J;

    /** Opens the GoPay deeplink; the stand-in opens nothing. */
    public void q0(String deeplinkUrl) {
    }

    /** Leaves the screen with the last charge answer. */
    public void j0(int resultCode, TransactionResponse response) {
        setResult(resultCode);
        finish();
    }
}
