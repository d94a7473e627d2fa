// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.viewer;

public final class DocumentState {

    private DocumentState() {
    }

    /** Result of opening a document, handed to ReaderListener.onLoadFinish. */
    public enum OPEN {
        SUCCESS, CORRUPTED
    }
}
