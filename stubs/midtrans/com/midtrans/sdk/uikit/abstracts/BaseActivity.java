/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls. The stand-in never takes a payment: every payment it is asked for answers
 * unpaid (pending or failed); see com.midtrans.sdk.corekit.core.MidtransSDK.
 */
package com.midtrans.sdk.uikit.abstracts;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the UI kit's screens (the app never starts them; their layouts are not part of the stand-in). */
public class BaseActivity extends AppCompatActivity {
    /** Shows the progress view (obfuscated name); the stand-in has none to show. */
    public void d0() {
    }
}
