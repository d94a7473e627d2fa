package app.callbacks;

import app.dialog.StickyNoteDialog;

import com.epapyrus.plugpdf.core.annotation.AnnotNote;

import id.weldelin.kbk1911494.main.Reader;

/**
 * Saves what is typed in the sticky note dialog into the reader's document.
 */
public final class NoteSaveAction {
    public final Reader reader;

    public NoteSaveAction(Reader reader) {
        this.reader = reader;
    }

    /**
     * The dialog's listener for one note. An index of -1 means a new note, added to the current page
     * at the annotation's position; any other index is the object id of the note that is edited.
     */
    public static final class NoteHandler implements StickyNoteDialog.NoteListener {
        public final NoteSaveAction owner;
        /**
         * Because -1 marks a new note, an existing note with object id -1 would be handled as a
         * new one.
         */
        public final int index;
        public final AnnotNote annot;

        public NoteHandler(NoteSaveAction owner, int index, AnnotNote annot) {
            this.owner = owner;
            this.index = index;
            this.annot = annot;
        }
    }
}
