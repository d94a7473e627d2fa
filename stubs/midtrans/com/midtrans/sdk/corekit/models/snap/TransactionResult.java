/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls. The stand-in never takes a payment: every payment it is asked for answers
 * unpaid (pending or failed); see MidtransSDK.
 */
package com.midtrans.sdk.corekit.models.snap;

import com.midtrans.sdk.corekit.models.TransactionResponse;

/** The outcome handed to TransactionFinishedCallback. */
public class TransactionResult {
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_FAILED = "failed";

    private final TransactionResponse response;
    private final String statusMessage;
    private final String status;

    public TransactionResult(TransactionResponse response, String statusMessage, String status) {
        this.response = response;
        this.statusMessage = statusMessage;
        this.status = status;
    }

    public TransactionResponse getResponse() {
        return response;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getStatus() {
        return status;
    }
}
