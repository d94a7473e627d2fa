/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls. The stand-in never takes a payment: every payment it is asked for answers
 * unpaid (pending or failed); see MidtransSDK.
 */
package com.midtrans.sdk.corekit.core;

import android.util.Log;

/** The SDK's log. */
public class Logger {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
