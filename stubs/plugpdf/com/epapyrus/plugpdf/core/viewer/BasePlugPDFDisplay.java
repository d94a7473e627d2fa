// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
package com.epapyrus.plugpdf.core.viewer;

/** The page layout of a ReaderView. */
public class BasePlugPDFDisplay {

    public enum PageDisplayMode {
        BILATERAL_VERTICAL, HORIZONTAL, THUMBNAIL
    }

    public enum FitType {
        MINIMUM
    }

    private final ReaderView readerView;

    BasePlugPDFDisplay(ReaderView readerView) {
        this.readerView = readerView;
    }

    public void goToPage(int pageIdx) {
        readerView.goToPage(pageIdx);
    }

    /** Lays the current page out again, which reports it (and its annotations) anew. */
    public void setupPageViews() {
        readerView.reportPage(readerView.getPageIdx());
    }

    /** The page view of the current page. */
    public PageView getPageView() {
        return new PageView(readerView, readerView.getPageIdx());
    }

    public PageView getPageView(int pageIdx) {
        return new PageView(readerView, pageIdx);
    }
}
