/*
 * Serves as the DonorDialog listener and carries the ReadClickListener that opened the dialog, and
 * through it that listener's DetailBook.
 */
package id.weldelin.kbk1911494.main;

import app.dialog.DonorDialog;

public final class ReaderChoiceCallback implements DonorDialog.DonorDialogListener {

    public ReaderChoiceCallback(ReadClickListener listener) {
        readClickListener = listener;
    }

    public final ReadClickListener readClickListener;
}
