/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls. The stand-in never takes a payment: every payment it is asked for answers
 * unpaid (pending or failed); see MidtransSDK.
 */
package com.midtrans.sdk.corekit.callback;

import com.midtrans.sdk.corekit.models.TransactionResponse;

/** Receives the answer to a direct charge (MidtransSDK.paymentUsing*). */
public interface TransactionCallback {
    void onSuccess(TransactionResponse response);

    void onFailure(TransactionResponse response, String reason);

    void onError(Throwable error);
}
