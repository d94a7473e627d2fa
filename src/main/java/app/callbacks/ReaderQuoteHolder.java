/*
 * Pairs the reader screen with the quote text, so QuoteCopyCallback has both when building the
 * clipboard entry.
 */
package app.callbacks;

import app.dialog.CopyTextDialog;
import id.weldelin.kbk1911494.main.Reader;

public final class ReaderQuoteHolder implements CopyTextDialog.CopyTextListener {
    public final Reader reader;
    public final String quote;
    public ReaderQuoteHolder(Reader reader, String quote) {
        this.reader = reader;
        this.quote = quote;
    }
}
