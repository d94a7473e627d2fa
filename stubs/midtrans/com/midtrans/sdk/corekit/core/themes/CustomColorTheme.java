/*
 * Stand-in for the Midtrans payment SDK (com.midtrans.sdk, billing), which is not served here: only the
 * members the app calls. The stand-in never takes a payment: every payment it is asked for answers
 * unpaid (pending or failed); see MidtransSDK.
 */
package com.midtrans.sdk.corekit.core.themes;

/** Colours of the payment UI ("#rrggbb"); kept, not acted on. */
public class CustomColorTheme {
    private final String colorPrimaryHex;
    private final String colorPrimaryDarkHex;
    private final String colorSecondaryHex;

    public CustomColorTheme(String colorPrimaryHex, String colorPrimaryDarkHex, String colorSecondaryHex) {
        this.colorPrimaryHex = colorPrimaryHex;
        this.colorPrimaryDarkHex = colorPrimaryDarkHex;
        this.colorSecondaryHex = colorSecondaryHex;
    }
}
