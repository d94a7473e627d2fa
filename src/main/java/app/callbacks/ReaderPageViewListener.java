/*
 * Page events from Reader's PDF viewer, of which only annotation edits are acted on. The bitmap
 * caching, page load, annotation list and field list callbacks are empty.
 */
package app.callbacks;

import android.graphics.Bitmap;

import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;
import com.epapyrus.plugpdf.core.gesture.BaseGestureProcessor;
import com.epapyrus.plugpdf.core.viewer.PageViewListener;

import id.weldelin.kbk1911494.main.Reader;

import java.util.List;

public final class ReaderPageViewListener implements PageViewListener {

  public final Reader reader;

  @Override
  public void cachePageBitmap(int pageIndex, Bitmap bitmap) {

  }

  @Override
  public void onPageLoadFinish(int pageIndex) {

  }

  @Override

  public void onAnnotationList(int pageIndex, List<BaseAnnot> list) {

  }

  @Override
  public void onAnnotationEdited(int pageIndex, List<BaseAnnot> annotBaseList, int editId) {
    // An edit id of 0 ends annotation mode: the flag is cleared, the menu button is shown again
    // and the viewer is put back to the VIEW gesture type.
    if (editId == 0) {
      reader.annotationMode = false;
      reader.menuButton.show();
      reader.readerView.changeGestureType(BaseGestureProcessor.GestureType.VIEW);
    }
  }

  @Override
  public void onFieldList(int pageIndex, List<BaseField> list) {

  }

  public ReaderPageViewListener(Reader r) {
    this.reader = r;
  }
}
