// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.viewer;

import android.graphics.PointF;

import com.epapyrus.plugpdf.core.annotation.AnnotNote;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;

/** One page of a ReaderView; annotations added or removed here are kept by the document. */
public class PageView {

    private final ReaderView readerView;
    private final int pageIdx;

    PageView(ReaderView readerView, int pageIdx) {
        this.readerView = readerView;
        this.pageIdx = pageIdx;
    }

    public int getPageIdx() {
        return pageIdx;
    }

    public AnnotNote addNoteAnnot(PointF pos, String title, String contents) {
        return (AnnotNote) addAnnot(new AnnotNote(pos, title, contents));
    }

    /** What an annotation tool does when a stroke ends: puts the annotation on this page. */
    public BaseAnnot addAnnot(BaseAnnot annot) {
        return readerView.getDocument().addAnnot(pageIdx, annot);
    }

    public boolean removeAnnotFromPDF(int objID) {
        return readerView.getDocument().removeAnnot(objID);
    }
}
