/*
 * Finds the next page holding the reader's keyword and moves the PDF viewer there. run scans pages
 * on the calling thread and stores the first hit in reader.searchInfo. It then posts a UI-thread
 * step that closes the find dialog and either jumps to the hit and registers it with Register, or
 * shows a not-found snackbar. The scan loop stops early once reader.searchThread is interrupted.
 */
package app.callbacks;

import android.graphics.RectF;
import android.util.Log;

import com.epapyrus.plugpdf.core.PDFDocument;
import com.epapyrus.plugpdf.core.PropertyManager;
import com.epapyrus.plugpdf.core.Register;
import com.epapyrus.plugpdf.core.SearchInfo;
import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Reader;

/**
 * Runs a keyword search on a worker thread, then updates the viewer on the UI thread; direction
 * is the step per page, 0 meaning the current page only.
 */
public final class PdfSearchTask implements Runnable {
    public final Reader reader;
    public final int direction;
    public final PDFDocument document;
    public PdfSearchTask(Reader reader, int direction, PDFDocument document) {
        this.reader = reader;
        this.direction = direction;
        this.document = document;
    }
    @Override
    public final void run() {
        int page;
        if (direction != 0) {
            // With no earlier result in Register, the scan starts at the page on screen, and that
            // page is itself searched.
            if (Register.getSearchInfo() == null) {
                page = this.reader.readerView.getPageIdx();
            } else {
                // Otherwise the scan starts one step past the previous hit so the same hit is not
                // found again. For example, a hit on page 4 with direction -1 begins at page 3.
                page = Register.getSearchInfo().getPageIdx() + this.direction;
            }
            // Bounded at both ends: a page below 0 or equal to getPageCount ends the scan without
            // a new result.
            while (page >= 0 && page < this.document.getPageCount() && !this.reader.searchThread.isInterrupted()) {
                RectF[] result = this.document.getSearchPage(page, this.reader.keyword, PropertyManager.isIncludeUnAccentSearchResults());
                if (result != null && result.length > 0) {
                    // Only the first matching page is stored, and the break ends the scan there.
                    this.reader.searchInfo = new SearchInfo(this.reader.keyword, page, result, this.document.getFilePath());
                    break;
                }

                page += this.direction;
            }
        } else {
            page = this.reader.readerView.getPageIdx();
            RectF[] result = this.document.getSearchPage(page, this.reader.keyword, PropertyManager.isIncludeUnAccentSearchResults());
            if (result != null && result.length > 0) {
                this.reader.searchInfo = new SearchInfo(this.reader.keyword, page, result, this.document.getFilePath());
            }
        }
        // View changes must happen on the main thread, so the result is handed over through
        // runOnUiThread.
        reader.runOnUiThread(new Runnable(){
            @Override
            public final void run() {
                PdfSearchTask.this.reader.findWordsDialog.dismiss();
                if (PdfSearchTask.this.reader.searchInfo != null) {
                    // Thumbnail mode is switched to horizontal before jumping to the page.
                    if (PdfSearchTask.this.reader.readerView.getPageDisplayMode() == BasePlugPDFDisplay.PageDisplayMode.THUMBNAIL) {
                        PdfSearchTask.this.reader.readerView.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL);
                    }
                    PdfSearchTask.this.reader.readerView.getPlugPDFDisplay().goToPage(PdfSearchTask.this.reader.searchInfo.getPageIdx());
                    // Storing the result in Register makes it the start point for the next
                    // directional search, through getSearchInfo above.
                    Register.setSearchInfo(PdfSearchTask.this.reader.searchInfo);
                    PdfSearchTask.this.reader.readerView.getPlugPDFDisplay().setupPageViews();
                    // Zoom is reset to minimum fit only when the PropertyManager option is on.
                    if (PropertyManager.isEnableResetZoomAfterSearching()) {
                        PdfSearchTask.this.reader.readerView.setFitType(BasePlugPDFDisplay.FitType.MINIMUM);
                    }
                } else {
                    Log.d("[READLIB]", "NOT FOUND");
                    Snackbar.make(PdfSearchTask.this.reader.mainContainer,PdfSearchTask.this.reader.getString(R.string.not_found),Snackbar.LENGTH_SHORT).show();
                }

            }
        });
    }
}
