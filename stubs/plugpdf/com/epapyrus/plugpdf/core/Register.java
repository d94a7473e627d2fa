// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core;

/** Keeps the last search result for the whole process. */
public final class Register {

    private static SearchInfo searchInfo;

    private Register() {
    }

    public static synchronized SearchInfo getSearchInfo() {
        return searchInfo;
    }

    public static synchronized void setSearchInfo(SearchInfo info) {
        searchInfo = info;
    }
}
