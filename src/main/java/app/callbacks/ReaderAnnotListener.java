/*
 * Reacts to annotation events from Reader's PDF viewer. A long press on an annotation opens
 * AnnotationMenuDialog for it, but only while readMode is set. Taps and edit-menu events are not
 * acted on.
 */
package app.callbacks;

import app.dialog.AnnotationMenuDialog;

import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;

import id.weldelin.kbk1911494.main.Reader;

public final class ReaderAnnotListener implements AnnotEventListener {

  public final Reader reader;

  @Override
  public boolean onLongPressDown(BaseAnnot annot) {

    if (reader.readMode) {
      // The menu's choices go to a ReaderActionListener created around this listener.
      AnnotationMenuDialog menuDialog = new AnnotationMenuDialog(reader.activity, reader.readerView, annot, reader.annotationLabel, new ReaderActionListener(this));
      menuDialog.create().show();
    }

    return false;
  }

  @Override
  public boolean onTapUp(BaseAnnot annot) {
    return false;
  }

  @Override
  public boolean onDoEditMenu(BaseAnnot annot, int id, int affectObjsNum) {
    return false;
  }

  public ReaderAnnotListener(Reader r) {
    this.reader = r;
  }
}
