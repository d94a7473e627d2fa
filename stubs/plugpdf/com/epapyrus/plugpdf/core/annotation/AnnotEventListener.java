// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.annotation;

public interface AnnotEventListener {

    boolean onLongPressDown(BaseAnnot annot);

    boolean onTapUp(BaseAnnot annot);

    boolean onDoEditMenu(BaseAnnot annot, int id, int affectObjsNum);
}
