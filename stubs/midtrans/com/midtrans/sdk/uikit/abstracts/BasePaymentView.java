/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls. The stand-in never takes a payment: every payment it is asked for answers
 * unpaid (pending or failed); see com.midtrans.sdk.corekit.core.MidtransSDK.
 */
package com.midtrans.sdk.uikit.abstracts;

import com.midtrans.sdk.corekit.models.TransactionResponse;

/** The view a payment presenter reports the answer of a charge to. */
public interface BasePaymentView {
    void onPaymentSuccess(TransactionResponse response);

    void onPaymentFailure(TransactionResponse response);

    void onPaymentError(Throwable error);
}
