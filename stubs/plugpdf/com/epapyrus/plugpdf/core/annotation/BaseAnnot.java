// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.annotation;

import com.epapyrus.plugpdf.core.PDFDocument;

/** An annotation on one page. Its type is the name of its BaseAnnotTool.AnnotToolType. */
public abstract class BaseAnnot {

    private final String type;
    private int objID = -1;
    private int pageIdx = -1;
    private PDFDocument document;

    protected BaseAnnot(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public int getObjID() {
        return objID;
    }

    /** Stand-in plumbing: called by PDFDocument when the annotation is put on a page. */
    public void attach(PDFDocument document, int pageIdx, int objID) {
        this.document = document;
        this.pageIdx = pageIdx;
        this.objID = objID;
    }

    public int getPageIdx() {
        return pageIdx;
    }

    /** Reports an edit of a kept annotation to its document, which hands it on to the listeners. */
    protected void changed() {
        if (document != null) {
            document.annotChanged(this);
        }
    }
}
