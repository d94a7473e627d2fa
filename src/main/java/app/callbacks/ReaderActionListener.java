package app.callbacks;

import app.dialog.AnnotationMenuDialog;

/**
 * Listener of the annotation menu; the menu reaches the reader through outer.reader.
 */
public final class ReaderActionListener implements AnnotationMenuDialog.AnnotationMenuListener {
    /**
     * Final, so every menu action goes through the same outer listener.
     */
    public final ReaderAnnotListener outer;

    public ReaderActionListener(ReaderAnnotListener outer) {
        this.outer = outer;
    }
}
