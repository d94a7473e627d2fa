/*
 * Implements SearchWordDialog.SearchListener while holding the reader screen it was built for.
 */
package app.callbacks;

import app.dialog.SearchWordDialog;
import id.weldelin.kbk1911494.main.Reader;

public final class ReaderSearchCallback implements SearchWordDialog.SearchListener {
    public final Reader reader;

    public ReaderSearchCallback(Reader reader) {
        this.reader = reader;
    }
}
