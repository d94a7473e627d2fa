// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core;

public final class PropertyManager {

    private PropertyManager() {
    }

    /** Accented letters in the page text are not matched by their plain forms. */
    public static boolean isIncludeUnAccentSearchResults() {
        return false;
    }

    /** After a search hit the zoom is reset. */
    public static boolean isEnableResetZoomAfterSearching() {
        return true;
    }
}
