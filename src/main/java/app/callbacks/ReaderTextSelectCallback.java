/*
 * Implements TextSelectDialog.TextSelectListener and keeps the ReaderTextSelectListener that
 * created it, through which the reader screen is reached.
 */
package app.callbacks;

import app.dialog.TextSelectDialog;

public final class ReaderTextSelectCallback implements TextSelectDialog.TextSelectListener {
    public final ReaderTextSelectListener listener;

    public ReaderTextSelectCallback(ReaderTextSelectListener readerTextSelectListener) {
        this.listener = readerTextSelectListener;
    }
}
