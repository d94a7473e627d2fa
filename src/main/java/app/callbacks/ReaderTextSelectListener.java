/*
 * Reacts to text selected in the PDF viewer. A selection with visible characters opens a
 * text-select dialog that also gets the reader's text-to-speech engine. Either way, the viewer
 * returns to view gestures.
 */
package app.callbacks;

import android.graphics.RectF;

import app.dialog.TextSelectDialog;
import com.epapyrus.plugpdf.core.annotation.tool.AnnotToolSelect;
import com.epapyrus.plugpdf.core.gesture.BaseGestureProcessor;

import id.weldelin.kbk1911494.main.Reader;

import java.util.List;

public final class ReaderTextSelectListener implements AnnotToolSelect.TextSelectListener {
    public final Reader reader;

    public ReaderTextSelectListener(Reader reader) {
        this.reader = reader;
    }

    @Override
    public final boolean onSelectedText(List<RectF> list, String selectedText) {
        // Trimming first means a selection of only spaces or line breaks counts as empty and opens
        // no dialog.
        if (selectedText.trim().length() > 0) {
            new TextSelectDialog(this.reader.activity, selectedText, new ReaderTextSelectCallback(this), this.reader.tts).create().show();
            Reader owner = this.reader;
            // Annotation mode is switched off only on the non-empty path.
            owner.annotationMode = false;
            owner.readerView.changeGestureType(BaseGestureProcessor.GestureType.VIEW);
        } else {
            this.reader.readerView.changeGestureType(BaseGestureProcessor.GestureType.VIEW);
        }
        return false;
    }

}
