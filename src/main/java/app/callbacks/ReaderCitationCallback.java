/*
 * Holds the reader screen with an author string and a title string, and implements
 * CitationDialog.CitationCopyListener.
 */
package app.callbacks;

import app.dialog.CitationDialog;
import id.weldelin.kbk1911494.main.Reader;

public final class ReaderCitationCallback implements CitationDialog.CitationCopyListener {
    public final Reader reader;
    public final String author;
    public final String title;

    public ReaderCitationCallback(Reader reader, String author, String title) {
        this.reader = reader;
        this.author = author;
        this.title = title;
    }
}
