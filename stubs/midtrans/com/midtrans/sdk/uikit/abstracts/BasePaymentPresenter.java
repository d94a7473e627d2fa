/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls. The stand-in never takes a payment: every payment it is asked for answers
 * unpaid (pending or failed); see com.midtrans.sdk.corekit.core.MidtransSDK.
 */
package com.midtrans.sdk.uikit.abstracts;

import com.midtrans.sdk.corekit.core.MidtransSDK;
import com.midtrans.sdk.corekit.models.TransactionResponse;
import com.midtrans.sdk.corekit.models.snap.TransactionStatusResponse;

/** Base of the payment screens' presenters: the view, the last charge answer and the SDK. */
public abstract class BasePaymentPresenter<V extends BasePaymentView> {
    public V view;
    public TransactionResponse transactionResponse;

    public MidtransSDK getMidtransSDK() {
        return MidtransSDK.getInstance();
    }

    /** The status lookup's answer as a charge answer (same status code, message and status). */
    public TransactionResponse convertTransactionStatus(TransactionStatusResponse response) {
        return new TransactionResponse(response.getStatusCode(), response.getStatusMessage(),
                response.getTransactionStatus(), null);
    }
}
