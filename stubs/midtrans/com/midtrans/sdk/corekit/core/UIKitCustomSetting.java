/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls. The stand-in never takes a payment: every payment it is asked for answers
 * unpaid (pending or failed); see MidtransSDK.
 */
package com.midtrans.sdk.corekit.core;

/** UI options of the payment flow; kept, not acted on. */
public class UIKitCustomSetting {
    private boolean skipCustomerDetailsPages;

    public void setSkipCustomerDetailsPages(boolean skipCustomerDetailsPages) {
        this.skipCustomerDetailsPages = skipCustomerDetailsPages;
    }
}
