package linkhandling;

import android.view.View;

import app.ui.linkify.BetterLinkMovementMethod;

/**
 * Link click listener of BetterLinkMovementMethod: a released link's URL is copied to the
 * clipboard through the context of this view.
 */
public final class LinkClickHandler implements BetterLinkMovementMethod.LinkClickListener {
    /**
     * The clipboard is reached through this view's context, so the view is kept.
     */
    public final View view;

    public LinkClickHandler(View view) {
        this.view = view;
    }
}
