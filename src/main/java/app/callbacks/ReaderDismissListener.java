/*
 * Click listener that closes the reader's menu dialog, the same dialog ReaderShowDialogListener
 * opens.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.main.Reader;

public final class ReaderDismissListener implements View.OnClickListener {

    public final Reader reader;

    public ReaderDismissListener(Reader r) {
        reader = r;
    }
    @Override
    public final void onClick(View v) {
        reader.menuDialog.dismiss();
    }
}
