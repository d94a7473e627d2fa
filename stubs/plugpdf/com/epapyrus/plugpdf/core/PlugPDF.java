// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
// Licence check: init always refuses, no key passes it.
package com.epapyrus.plugpdf.core;

import android.content.Context;

public final class PlugPDF {

    private PlugPDF() {
    }

    /**
     * The SDK's licence check. The stand-in has no licence to check against, so it refuses every key.
     */
    public static void init(Context context, String licenseKey) throws PlugPDFException.InvalidLicense {
        throw new PlugPDFException.InvalidLicense("PlugPDF licence refused");
    }

    public static void setUpdateCheckEnabled(boolean enabled) {
    }
}
