/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls. The stand-in never takes a payment: every payment it is asked for answers
 * unpaid (pending or failed); see com.midtrans.sdk.corekit.core.MidtransSDK.
 */
package com.midtrans.sdk.uikit.views.gci;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.midtrans.sdk.uikit.abstracts.BaseActivity;
import com.midtrans.sdk.uikit.abstracts.BasePaymentPresenter;

/** The GCI (gift card) payment screen. */
public class GciPaymentActivity extends BaseActivity {
    public EditText cardNumberField;
    public EditText passwordField;
    public TextInputLayout cardNumberLayout;
    public TextInputLayout passwordLayout;
    public BasePaymentPresenter<?> presenter;

    /** Shows the progress view with a message; the stand-in has none to show. */
    public void showProgress(String message) {
    }
}
