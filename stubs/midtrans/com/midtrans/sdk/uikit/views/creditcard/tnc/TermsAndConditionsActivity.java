/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls. The stand-in never takes a payment: every payment it is asked for answers
 * unpaid (pending or failed); see com.midtrans.sdk.corekit.core.MidtransSDK.
 */
package com.midtrans.sdk.uikit.views.creditcard.tnc;

import com.midtrans.sdk.uikit.abstracts.BaseActivity;

/** The card payment's terms and conditions screen. */
public class TermsAndConditionsActivity extends BaseActivity {
}
