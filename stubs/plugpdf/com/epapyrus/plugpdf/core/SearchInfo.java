// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core;

import android.graphics.RectF;

/** One search hit: the keyword, the page it was found on, the hit areas and the document's path. */
public final class SearchInfo {

    private final String keyword;
    private final int pageIdx;
    private final RectF[] rects;
    private final String filePath;

    public SearchInfo(String keyword, int pageIdx, RectF[] rects, String filePath) {
        this.keyword = keyword;
        this.pageIdx = pageIdx;
        this.rects = rects;
        this.filePath = filePath;
    }

    public int getPageIdx() {
        return pageIdx;
    }
}
