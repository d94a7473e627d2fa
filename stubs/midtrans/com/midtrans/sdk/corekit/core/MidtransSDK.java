/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls.
 *
 * Billing stays in force: the stand-in never takes a payment and never reaches Midtrans. Every payment it
 * is asked for (the payment UI flow and the direct GoPay, GCI and Danamon charges) answers UNPAID through
 * the callback the caller passed: "pending" by default, or "failed". Only a test's own call to
 * setStandInStatus(TransactionResult.STATUS_SUCCESS) makes it answer paid; nothing in the app calls it.
 * Answers are posted to the main looper, as the real SDK answers after its network call or UI.
 */
package com.midtrans.sdk.corekit.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.midtrans.sdk.corekit.callback.TransactionCallback;
import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.models.TransactionResponse;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;

public class MidtransSDK {
    private static final String TAG = "MidtransSDK";
    private static MidtransSDK midtransSDK;
    private static String standInStatus = TransactionResult.STATUS_PENDING;

    private final TransactionFinishedCallback transactionFinishedCallback;
    private String authenticationToken;

    private MidtransSDK(BaseSdkBuilder<?> builder) {
        this.transactionFinishedCallback = builder.transactionFinishedCallback;
    }

    /** Called by the builder's buildSDK(): the new settings replace the previous instance. */
    public static MidtransSDK delegateInstance(BaseSdkBuilder<?> builder) {
        midtransSDK = new MidtransSDK(builder);
        return midtransSDK;
    }

    /** The SDK built by SdkUIFlowBuilder.buildSDK(), or null when none was built. */
    public static MidtransSDK getInstance() {
        if (midtransSDK == null) {
            Logger.e(TAG, "MidtransSDK is not initialized: build it with SdkUIFlowBuilder first");
        }
        return midtransSDK;
    }

    /**
     * For tests only: the status every later payment answers with, TransactionResult.STATUS_PENDING
     * (the default; null also restores it), STATUS_FAILED or STATUS_SUCCESS (paid).
     */
    public static void setStandInStatus(String status) {
        standInStatus = status == null ? TransactionResult.STATUS_PENDING : status;
    }

    /** The Snap token of the payment under way (set by startPaymentUiFlow), or null. */
    public String readAuthenticationToken() {
        return authenticationToken;
    }

    /**
     * Starts the payment UI for a Snap token. The stand-in shows no UI: it answers the builder's
     * TransactionFinishedCallback with the stand-in status (unpaid unless a test set it).
     */
    public void startPaymentUiFlow(Context context, String snapToken) {
        authenticationToken = snapToken;
        final TransactionFinishedCallback callback = transactionFinishedCallback;
        final String status = standInStatus;
        final TransactionResponse response = response(status);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onTransactionFinished(new TransactionResult(response, response.getStatusMessage(), status));
                }
            }
        });
    }

    /**
     * The token is ignored here; the SDK sends it with the charge request.
     */
    public void paymentUsingGoPay(String authenticationToken, TransactionCallback callback) {
        charge(callback);
    }

    /**
     * The token, card number and password are ignored here; the SDK sends them with the charge.
     */
    public void paymentUsingGCI(String authenticationToken, String cardNumber, String password, TransactionCallback callback) {
        charge(callback);
    }

    public void paymentUsingDanamonOnline(String authenticationToken, TransactionCallback callback) {
        charge(callback);
    }

    /** A direct charge: unpaid answers go to onFailure with the pending or failed response. */
    private void charge(final TransactionCallback callback) {
        final String status = standInStatus;
        final TransactionResponse response = response(status);
        post(new Runnable() {
            @Override
            public void run() {
                if (TransactionResult.STATUS_SUCCESS.equals(status)) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response, response.getStatusMessage());
                }
            }
        });
    }

    private static TransactionResponse response(String status) {
        if (TransactionResult.STATUS_SUCCESS.equals(status)) {
            return new TransactionResponse("200", "Success, transaction is found (set by a test)", "settlement", null);
        } else if (TransactionResult.STATUS_FAILED.equals(status)) {
            return new TransactionResponse("202", "Stand-in: the payment was not made", "deny", null);
        }
        return new TransactionResponse("201", "Stand-in: the payment is pending, nothing was paid", "pending", null);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
