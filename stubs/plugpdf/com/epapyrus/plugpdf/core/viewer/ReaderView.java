// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
// It opens the PDF bytes, keeps page index, display mode, fit type, gesture type and the listeners, and
// calls the listeners as pages change and annotations are edited. It draws no pages.
package com.epapyrus.plugpdf.core.viewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.epapyrus.plugpdf.core.PDFDocument;
import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.AnnotToolEventListener;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;
import com.epapyrus.plugpdf.core.annotation.tool.AnnotToolSelect;
import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;
import com.epapyrus.plugpdf.core.gesture.BaseGestureProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReaderView extends View {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PDFDocument document;
    private BasePlugPDFDisplay display;
    private int pageIdx;
    private BasePlugPDFDisplay.PageDisplayMode displayMode = BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL;
    private BasePlugPDFDisplay.FitType fitType = BasePlugPDFDisplay.FitType.MINIMUM;
    private BaseGestureProcessor.GestureType gestureType = BaseGestureProcessor.GestureType.VIEW;
    private BaseAnnotTool.AnnotToolType annotToolType;

    private ReaderListener readerListener;
    private PageViewListener pageViewListener;
    private AnnotEventListener annotEventListener;
    private AnnotToolEventListener annotToolListener;
    private AnnotToolSelect.TextSelectListener textSelectListener;

    public ReaderView(Context context) {
        super(context);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens PDF bytes. As in the SDK the load finishes later: onLoadFinish and then onGoToPage for the
     * first page reach the listeners from the main looper, so listeners set right after this call
     * hear them.
     */
    public void openData(byte[] data, int length, String password) {
        byte[] bytes = length == data.length ? data : Arrays.copyOf(data, length);
        DocumentState.OPEN state;
        try {
            document = new PDFDocument(getContext(), bytes, password, "");
            document.setAnnotObserver(new PDFDocument.AnnotObserver() {
                @Override
                public void onAnnotationList(int page, List<BaseAnnot> annots) {
                    if (pageViewListener != null) {
                        pageViewListener.onAnnotationList(page, annots);
                    }
                }

                @Override
                public void onAnnotationEdited(int page, List<BaseAnnot> annots, int editType) {
                    if (pageViewListener != null) {
                        pageViewListener.onAnnotationEdited(page, annots, editType);
                    }
                }
            });
            display = new BasePlugPDFDisplay(this);
            state = DocumentState.OPEN.SUCCESS;
        } catch (IOException e) {
            document = null;
            display = null;
            state = DocumentState.OPEN.CORRUPTED;
        }
        pageIdx = 0;
        final DocumentState.OPEN result = state;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (readerListener != null) {
                    readerListener.onLoadFinish(result);
                }
                if (result == DocumentState.OPEN.SUCCESS) {
                    goToPage(0);
                }
            }
        });
    }

    public PDFDocument getDocument() {
        return document;
    }

    public BasePlugPDFDisplay getPlugPDFDisplay() {
        return display;
    }

    public int getPageIdx() {
        return pageIdx;
    }

    public int getPageCount() {
        return document == null ? 0 : document.getPageCount();
    }

    public String getPageText(int pageIdx) {
        return document == null ? "" : document.getPageText(pageIdx);
    }

    /** Shows a page (clamped to the document) and reports it to the listeners. */
    public void goToPage(int pageIdx) {
        if (document == null || document.getPageCount() == 0) {
            return;
        }
        this.pageIdx = Math.max(0, Math.min(pageIdx, document.getPageCount() - 1));
        if (readerListener != null) {
            readerListener.onGoToPage(this.pageIdx, document.getPageCount());
        }
        reportPage(this.pageIdx);
    }

    void reportPage(int pageIdx) {
        if (document == null || pageViewListener == null) {
            return;
        }
        pageViewListener.onPageLoadFinish(pageIdx);
        pageViewListener.onAnnotationList(pageIdx, document.getAnnotList(pageIdx));
        pageViewListener.onFieldList(pageIdx, new ArrayList<BaseField>());
    }

    public void setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode) {
        this.displayMode = mode;
    }

    public BasePlugPDFDisplay.PageDisplayMode getPageDisplayMode() {
        return displayMode;
    }

    /**
     * Only stored: nothing in this class reads the fit type, so it changes neither zoom nor
     * layout, whereas the SDK's viewer fits pages to the view by it.
     */
    public void setFitType(BasePlugPDFDisplay.FitType fitType) {
        this.fitType = fitType;
    }

    public void changeGestureType(BaseGestureProcessor.GestureType type) {
        this.gestureType = type;
        if (type == BaseGestureProcessor.GestureType.VIEW) {
            annotToolType = null;
        }
    }

    public BaseGestureProcessor.GestureType getGestureType() {
        return gestureType;
    }

    /** Picks an annotation tool (or text selection); touches then drive that tool. */
    public void enterAnnotationMode(BaseAnnotTool.AnnotToolType type) {
        this.annotToolType = type;
        this.gestureType = BaseGestureProcessor.GestureType.EDIT;
    }

    public BaseAnnotTool.AnnotToolType getAnnotToolType() {
        return annotToolType;
    }

    public void setReaderListener(ReaderListener listener) {
        this.readerListener = listener;
    }

    public void setPageViewListener(PageViewListener listener) {
        this.pageViewListener = listener;
    }

    public void setAnnotEventListener(AnnotEventListener listener) {
        this.annotEventListener = listener;
    }

    public void setAnnotToolListener(AnnotToolEventListener listener) {
        this.annotToolListener = listener;
    }

    public void setTextSelectListener(AnnotToolSelect.TextSelectListener listener) {
        this.textSelectListener = listener;
    }

    // Stand-in hooks: there are no touches to recognise, so a caller (a test) reaches the listeners
    // the app set and plays the viewer's part.

    public ReaderListener getReaderListener() {
        return readerListener;
    }

    public AnnotEventListener getAnnotEventListener() {
        return annotEventListener;
    }

    public AnnotToolEventListener getAnnotToolListener() {
        return annotToolListener;
    }

    public AnnotToolSelect.TextSelectListener getTextSelectListener() {
        return textSelectListener;
    }
}
