/*
 * Click listener that opens the reader's menu dialog, which ReaderDismissListener closes again.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.main.Reader;

public final class ReaderShowDialogListener implements View.OnClickListener {

    public final Reader reader;

    public ReaderShowDialogListener(Reader r) {
        reader = r;
    }

    @Override
    public final void onClick(View v) {
        reader.menuDialog.show();
    }
}
