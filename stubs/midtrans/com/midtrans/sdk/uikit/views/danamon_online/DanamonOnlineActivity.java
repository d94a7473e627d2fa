/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls. The stand-in never takes a payment: every payment it is asked for answers
 * unpaid (pending or failed); see com.midtrans.sdk.corekit.core.MidtransSDK.
 */
package com.midtrans.sdk.uikit.views.danamon_online;

import android.view.View;
import android.widget.TextView;

import com.midtrans.sdk.uikit.abstracts.BaseActivity;
import com.midtrans.sdk.uikit.abstracts.BasePaymentPresenter;

/** The Danamon online payment screen. Members under their obfuscated names. */
public class DanamonOnlineActivity extends BaseActivity {
    /** The log tag. */
    public String G = "DanamonOnlineActivity";
    /** The instructions toggle row. */
    public TextView I;
    /** The instructions. */
    public View J;
    /** The screen's presenter. */
    public BasePaymentPresenter<?> K;
    /** The accent colour (0 = not set yet). */
    public int u;

    /** Shows the progress view with a message; the stand-in has none to show. */
    public void e0(String message) {
    }
}
