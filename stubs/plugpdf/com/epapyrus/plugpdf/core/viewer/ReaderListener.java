// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.viewer;

import android.view.MotionEvent;

public interface ReaderListener {

    void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode, int pageIdx);

    void onChangeZoom(double zoom);

    void onDoubleTapUp(MotionEvent event);

    void onGoToPage(int pageIdx, int pageCount);

    void onLoadFinish(DocumentState.OPEN state);

    void onLongPress(MotionEvent event);

    void onScroll(int x, int y);

    void onSearchFinish(boolean found);

    void onSingleTapUp(MotionEvent event);
}
