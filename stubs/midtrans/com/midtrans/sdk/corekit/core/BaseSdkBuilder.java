/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls. The stand-in never takes a payment: every payment it is asked for answers
 * unpaid (pending or failed); see MidtransSDK.
 */
package com.midtrans.sdk.corekit.core;

import android.content.Context;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;

/** The settings MidtransSDK is built from; com.midtrans.sdk.uikit.SdkUIFlowBuilder sets them. */
public abstract class BaseSdkBuilder<T extends BaseSdkBuilder<T>> {
    protected Context context;
    protected String clientKey;
    protected String merchantServerUrl;
    protected TransactionFinishedCallback transactionFinishedCallback;
    protected boolean enableLog;
    protected UIKitCustomSetting UIKitCustomSetting;

    @SuppressWarnings("unchecked")
    public T setContext(Context context) {
        this.context = context;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setClientKey(String clientKey) {
        this.clientKey = clientKey;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setMerchantBaseUrl(String merchantServerUrl) {
        this.merchantServerUrl = merchantServerUrl;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setTransactionFinishedCallback(TransactionFinishedCallback transactionFinishedCallback) {
        this.transactionFinishedCallback = transactionFinishedCallback;
        return (T) this;
    }

    /**
     * Stored but never read, so Logger.e always writes; the SDK logs only when this is on.
     */
    @SuppressWarnings("unchecked")
    public T enableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setUIkitCustomSetting(UIKitCustomSetting setting) {
        this.UIKitCustomSetting = setting;
        return (T) this;
    }

    public abstract void buildSDK();

    /** Whether the builder holds what the SDK needs: a context, a client key and the merchant server. */
    protected boolean isValidData() {
        return context != null && clientKey != null && !clientKey.isEmpty()
                && merchantServerUrl != null && !merchantServerUrl.isEmpty();
    }
}
