/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls. The stand-in never takes a payment: every payment it is asked for answers
 * unpaid (pending or failed); see MidtransSDK.
 */
package com.midtrans.sdk.uikit;

import com.midtrans.sdk.corekit.core.BaseSdkBuilder;
import com.midtrans.sdk.corekit.core.Logger;
import com.midtrans.sdk.corekit.core.MidtransSDK;

/**
 * Builds MidtransSDK for the UI flow:
 * init().setContext().setClientKey().setMerchantBaseUrl().setTransactionFinishedCallback()...buildSDK().
 */
public class SdkUIFlowBuilder extends BaseSdkBuilder<SdkUIFlowBuilder> {

    public static SdkUIFlowBuilder init() {
        return new SdkUIFlowBuilder();
    }

    /** Makes MidtransSDK.getInstance() answer with these settings; with a setting missing, builds nothing. */
    @Override
    public void buildSDK() {
        if (isValidData()) {
            MidtransSDK.delegateInstance(this);
        } else {
            Logger.e("SdkUIFlowBuilder", "Invalid data: context, client key and merchant base url are needed");
        }
    }
}
