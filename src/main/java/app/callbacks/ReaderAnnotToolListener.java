/*
 * Listens to annotation tools in Reader's PDF viewer; its three touch callbacks are empty. When
 * the viewer asks to show a note's contents, it opens StickyNoteDialog with the note's title and
 * contents. The dialog also gets a NoteSaveAction.NoteHandler that holds the note object and its
 * object id, so a save can target that note.
 */
package app.callbacks;

import app.dialog.StickyNoteDialog;

import com.epapyrus.plugpdf.core.annotation.AnnotNote;
import com.epapyrus.plugpdf.core.annotation.AnnotToolEventListener;
import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;

import id.weldelin.kbk1911494.main.Reader;

public final class ReaderAnnotToolListener implements AnnotToolEventListener {

  public final Reader reader;

  @Override
  public void onTouchBegin(int x, int y, BaseAnnotTool baseAnnotTool) {

  }

  @Override
  public void onTouchMove(int x, int y, BaseAnnotTool baseAnnotTool) {

  }

  @Override
  public void onTouchEnd(int x, int y, BaseAnnotTool baseAnnotTool) {

  }

  @Override
  public boolean onShowContentsBox(AnnotNote annotNote) {


    int objId = annotNote.getObjID();
    // The object id tells a new note (-1, not yet on a page) from an existing one.
    StickyNoteDialog stickyNoteDialog = new StickyNoteDialog(reader.activity, annotNote.getTitle(), annotNote.getContents(), new NoteSaveAction.NoteHandler(new NoteSaveAction(reader), objId, annotNote));

    stickyNoteDialog.create().show();


    return true;
  }

  public ReaderAnnotToolListener(Reader r) {
    this.reader = r;
  }
}
