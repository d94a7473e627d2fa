/*
 * Extends LinkMovementMethod to track touches on clickable spans in a TextView. On press it
 * highlights the link under the finger with a background span and a selection, then keeps or drops
 * that highlight as the finger moves. On release over the same link it either copies the URL to
 * the clipboard, when a listener is set, or calls the span's onClick. The fields carry gesture
 * state between events, so one instance expects a down, then moves, then an up or cancel.
 */
package app.ui.linkify;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import id.weldelin.kbk1911494.R;

import linkhandling.LinkClickHandler;

/**
 * A movement method that highlights the touched link.<br>
 * When a {@link LinkClickListener} is set, releasing on a link copies its URL to the clipboard; otherwise the
 * link's {@link android.text.style.ClickableSpan#onClick(android.view.View)} is called.
 */
public final class BetterLinkMovementMethod extends LinkMovementMethod {

    /**
     * Marker type with no methods; a listener set here is cast to LinkClickHandler on release.
     */
    public interface LinkClickListener {
    }

    /**
     * Span under the finger at ACTION_DOWN; null when the touch began off any link.
     */
    public ClickableSpan pressedSpan;
    /**
     * Guards applyHighlight and removeHighlight, so each background span is added once and removed
     * once.
     */
    public boolean highlighted;
    /**
     * One RectF reused on every event to hold the touched line's bounds.
     */
    public final RectF lineBounds = new RectF();

    /**
     * When true, moves leave the highlight as it is and a release performs no click; every up or
     * cancel resets it.
     */
    public boolean longPressed;

    public LinkClickListener clickListener;

    /**
     * Hash of the last TextView handled, used to notice a switch to another view.
     */
    public int lastViewHash;

    /**
     * The background span covers the whole link and is stored as a tag on the widget, so
     * removeHighlight can find it later; the selection covers the same range.
     */
    public final void applyHighlight(TextView widget, ClickableSpan span, Spannable buffer) {
        if (highlighted)
            return;
        highlighted = true;
        int spanStart = buffer.getSpanStart(span);
        int spanEnd = buffer.getSpanEnd(span);
        BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(widget.getHighlightColor());
        buffer.setSpan(backgroundSpan, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        widget.setTag(R.id.bettermovementmethod_highlight_background_span, backgroundSpan);
        Selection.setSelection(buffer, spanStart, spanEnd);
    }
    /**
     * Does nothing when no highlight is active; otherwise removes the tagged span and clears the
     * selection.
     */
    public final void removeHighlight(TextView widget) {
        if (!highlighted)
            return;
        highlighted = false;
        Spannable buffer = (Spannable) widget.getText();
        BackgroundColorSpan backgroundSpan =
                (BackgroundColorSpan) widget.getTag(R.id.bettermovementmethod_highlight_background_span);
        buffer.removeSpan(backgroundSpan);
        Selection.removeSelection(buffer);
    }

    /**
     * Pairs a span with the text treated as its URL.
     */
    public static final class LinkTarget {
        public ClickableSpan span;
        public String url;

        public LinkTarget(ClickableSpan span, String url) {
            this.span = span;
            this.url = url;
        }

        public static LinkTarget of(TextView widget, ClickableSpan span) {
            final String url;

            final Spanned text = (Spanned) widget.getText();

            // A URLSpan gives its URL directly; for any other ClickableSpan the covered text is
            // used, so a span over "example.com" yields that text.
            if (span instanceof URLSpan) {
                url = ((URLSpan) span).getURL();
            } else {
                final int start = text.getSpanStart(span);
                final int end = text.getSpanEnd(span);
                url = text.subSequence(start, end).toString();
            }
            return new LinkTarget(span, url);
        }
    }

    /**
     * Runnable that may be posted to the widget; every cancel, every release and a move onto a
     * different span remove it.
     */
    public HighlightClearTask pendingClear;


    @Override
    public final boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event) {
        // Remember the last TextView and clear its auto-link mask when another one is used.
        if (lastViewHash != widget.hashCode()) {
            lastViewHash = widget.hashCode();
            widget.setAutoLinkMask(0);
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates to layout coordinates by subtracting padding and adding
        // scroll. For example, x=50 with 20px of left padding and 10px of horizontal scroll
        // becomes layout x=40.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        float fx = x;
        // Offset of the character nearest to x on that line.
        int off = layout.getOffsetForHorizontal(line, fx);

        // Calculate the bounds of the current line.
        lineBounds.left = layout.getLineLeft(line);
        lineBounds.top = layout.getLineTop(line);
        lineBounds.right = lineBounds.left + layout.getLineWidth(line);
        lineBounds.bottom = layout.getLineBottom(line);

        // Get the spans at that location.
        ClickableSpan[] links = null;

        // Looking up spans only inside the line's drawn bounds stops a touch past the end of a
        // short line from hitting a link at the nearest offset.
        if (lineBounds.contains(fx, y)) {
            links = buffer.getSpans(off, off, ClickableSpan.class);
        }

        // When spans overlap, only the first one returned is used.
        final ClickableSpan link = (links != null && links.length > 0) ? links[0] : null;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Begin following a link
            pressedSpan = link;
        }

        // Computed after ACTION_DOWN updates pressedSpan, so it tells whether this gesture began
        // on a link. It is also the return value, which claims the events of such gestures.
        boolean touchStartedOverLink = (pressedSpan != null);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (link != null)
                    applyHighlight(widget, link, buffer);
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding onto another span, or off the link, cancels any pending clear task.
                if (link != pressedSpan) {
                    if (pendingClear != null) {
                        widget.removeCallbacks(pendingClear);
                        pendingClear = null;
                    }
                }
                if (!longPressed) {
                    if (link != null)
                        applyHighlight(widget, link, buffer);
                    else
                        removeHighlight(widget);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel resets all gesture state and reports the event as not handled.
                longPressed = false;
                pressedSpan = null;
                removeHighlight(widget);
                if (pendingClear != null) {
                    widget.removeCallbacks(pendingClear);
                    pendingClear = null;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (!longPressed) {
                    // A click fires only when the finger lifts on the same span it pressed;
                    // pressing one link and releasing on another does nothing.
                    if (touchStartedOverLink && link == pressedSpan) {
                        // Prepare the link's target to be able to hand it over to the link click listener
                        final LinkTarget linkTarget = LinkTarget.of(widget, link);

                        boolean consumed = false;
                        if (clickListener != null) {
                            // Copy the link's URL to the clipboard instead of opening it
                            String uri = linkTarget.url;
                            // The listener must be a LinkClickHandler, since its view supplies the
                            // context for the clipboard and the toast.
                            LinkClickHandler handler = (LinkClickHandler) clickListener;
                            ((ClipboardManager) handler.view.getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                                    .setPrimaryClip(ClipData.newPlainText("url", uri));
                            Toast.makeText(handler.view.getContext(), R.string.copied_to_clipboard,
                                    Toast.LENGTH_SHORT).show();
                            consumed = true;
                        }

                        if (!consumed) {
                            // No link listener, so let's give it back to the LinkSpan instead.
                            linkTarget.span.onClick(widget);
                        }
                    }
                }
                // Gesture state is cleared after every release, clicked or not, so the next down
                // starts fresh.
                longPressed = false;
                pressedSpan = null;

                removeHighlight(widget);
                if (pendingClear != null) {
                    widget.removeCallbacks(pendingClear);
                    pendingClear = null;
                }
                break;
            default:
                // Any other action is reported as not handled and leaves the state as it is.
                return false;
        }
        return touchStartedOverLink;
    }

    /**
     * Its run body is empty, so posting it or removing it changes no state.
     */
    public static final class HighlightClearTask implements Runnable {

        @Override
        public void run() {
        }
    }
}
