// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.viewer;

import android.graphics.Bitmap;

import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;

import java.util.List;

public interface PageViewListener {

    /** Never called by the stand-in: it draws no pages. */
    void cachePageBitmap(int pageIdx, Bitmap bitmap);

    void onPageLoadFinish(int pageIdx);

    void onAnnotationList(int pageIdx, List<BaseAnnot> annots);

    /** editType: PDFDocument.ANNOT_ADDED (0), ANNOT_REMOVED (1) or ANNOT_CHANGED (2). */
    void onAnnotationEdited(int pageIdx, List<BaseAnnot> annots, int editType);

    void onFieldList(int pageIdx, List<BaseField> fields);
}
