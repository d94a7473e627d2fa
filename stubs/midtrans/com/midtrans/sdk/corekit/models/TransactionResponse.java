/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls. The stand-in never takes a payment: every payment it is asked for answers
 * unpaid (pending or failed); see MidtransSDK.
 */
package com.midtrans.sdk.corekit.models;

/** The answer to a charge: status code ("200" paid, "201" pending, else failed) and status text. */
public class TransactionResponse {
    private final String statusCode;
    private final String statusMessage;
    private final String transactionStatus;
    private final String deeplinkUrl;

    public TransactionResponse(String statusCode, String statusMessage, String transactionStatus, String deeplinkUrl) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.transactionStatus = transactionStatus;
        this.deeplinkUrl = deeplinkUrl;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }
}
