/*
 * Turns the PDF viewer's events into state changes on the reader screen. The first page event
 * after opening does one-time setup: it hides the menu button, requests the friend list and jumps
 * to currentPageIdx or gotoPage. It also imports the annotation file when hasAnnotations is set
 * and, in read mode, registers for BROADCAST_NEW_ANNOTATION. Loading the document starts two
 * timers in read mode, and each scroll restarts the timeout timer. Page changes and scrolls stop
 * text-to-speech, and single taps toggle the menu button.
 */
package app.callbacks;

import android.content.IntentFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.epapyrus.plugpdf.core.viewer.DocumentState;
import com.epapyrus.plugpdf.core.viewer.ReaderListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.FormBody;

import id.weldelin.kbk1911494.main.Reader;

public final class ReaderEventListener implements ReaderListener {
    public final Reader reader;

    public ReaderEventListener(Reader reader) {
        this.reader = reader;
    }

    @Override
    public final void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode pageDisplayMode, int page) {
        // The display mode is set first, so goToPage places the page in the new layout.
        this.reader.readerView.setPageDisplayMode(pageDisplayMode);
        this.reader.readerView.goToPage(page);
    }

    @Override
    public final void onChangeZoom(double zoom) {
    }

    @Override
    public final void onDoubleTapUp(MotionEvent motionEvent) {
    }

    @Override
    public final void onGoToPage(int pageIdx, int pageCount) {
        // Any navigation or scroll marks activity by resetting readingStatus to 1.
        this.reader.readingStatus = 1;
        if (this.reader.isFirstLaunch) {
            this.reader.menuButton.hide();
            Reader reader = this.reader;
            // Clearing isFirstLaunch here keeps the setup block from running on later page
            // changes, even though onGoToPage fires on every one.
            reader.isFirstLaunch = false;
            FormBody.Builder postParams = new FormBody.Builder();
            postParams.add("page", "1");
            postParams.add("limit", "100");
            FormBody friendRequest = postParams.build();
            // Sent with page "1" and limit "100" and no progress dialog; ReaderListResponseHandler
            // takes the reply.
            reader.apiClient.postJson("https://books.example/api/wl/friendList", friendRequest, new ReaderListResponseHandler(reader), null);
            // gotoPage wins over currentPageIdx, and a value of 0 in either means no jump. For
            // example, currentPageIdx 12 with gotoPage 0 goes to index 12, while gotoPage 5 goes
            // to index 5 and searches keyword from 0.
            if (this.reader.currentPageIdx != 0 && this.reader.gotoPage == 0) {
                this.reader.readerView.goToPage(this.reader.currentPageIdx);
            } else if (this.reader.gotoPage != 0) {
                this.reader.readerView.goToPage(this.reader.gotoPage);
                Reader.searchWord(this.reader, this.reader.keyword, 0);
            }
            if (this.reader.hasAnnotations) {
                // A failed import is only logged, so the read-mode receiver registration below
                // still runs.
                try {
                    if (this.reader.annotationFile != null && this.reader.annotationFile.exists()) {
                        this.reader.readerView.getDocument().importAnnotFromXFDF(this.reader.annotationFile.getPath());
                    }
                } catch (Exception e) {
                    Log.e("[BOOKAPP]", "ANNOTATION FILE ERROR");
                    e.printStackTrace();
                }
            }
            if (this.reader.readMode) {
                this.reader.receiverRegistered = true;
                LocalBroadcastManager.getInstance(this.reader.activity).registerReceiver(this.reader.annotationReceiver, new IntentFilter("BROADCAST_NEW_ANNOTATION"));
            }
        }
        // On a page change only a speaking engine is stopped, whereas onScroll stops any non-null
        // engine.
        if (this.reader.tts != null && this.reader.tts.isSpeaking()) {
            this.reader.tts.stop();
        }
    }

    @Override
    public final void onLoadFinish(DocumentState.OPEN open) {
        this.reader.documentOpened = true;
        if (this.reader.readMode) {
            // Both timers exist only in read mode; onScroll relies on this before restarting
            // timeoutTimer.
            this.reader.readTimer = new ReadingPingTimer(this.reader);
            this.reader.timeoutTimer = new SessionTimeoutTimer(this.reader);
            this.reader.readTimer.start();
            this.reader.timeoutTimer.start();
        }
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public final void onScroll(int x, int y) {
        this.reader.readingStatus = 1;
        if (this.reader.readMode) {
            // Cancelling and then starting again restarts the timeout timer on every scroll.
            this.reader.timeoutTimer.cancel();
            this.reader.timeoutTimer.start();
        }
        if (this.reader.tts != null) {
            this.reader.tts.stop();
        }
    }

    @Override
    public final void onSearchFinish(boolean b) {
    }

    @Override
    public final void onSingleTapUp(MotionEvent motionEvent) {
        // The menu is not shown again while annotation mode is on.
        if (this.reader.menuButton.getVisibility() == View.GONE) {
            if (!this.reader.annotationMode) {
                this.reader.menuButton.show();
                return;
            }
            return;
        }
        this.reader.menuButton.hide();
    }
}
