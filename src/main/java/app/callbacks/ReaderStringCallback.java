package app.callbacks;

import app.dialog.CitationDialog;
import id.weldelin.kbk1911494.main.Reader;

/**
 * Holds the reader, author and title for citation copying.
 */
public final class ReaderStringCallback implements CitationDialog.CitationCopyListener {
    public final Reader reader;
    public final String author;
    public final String title;

    public ReaderStringCallback(Reader reader, String author, String title) {
        this.reader = reader;
        this.author = author;
        this.title = title;
    }
}
