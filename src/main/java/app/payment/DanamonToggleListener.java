/*
 * On click, flips the visibility of the activity's view J and sets a matching expand or collapse
 * arrow as the end drawable of I, tinted with the value read from u.
 */
package app.payment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.midtrans.sdk.corekit.core.Logger;
import com.midtrans.sdk.uikit.views.danamon_online.DanamonOnlineActivity;

import id.weldelin.kbk1911494.R;

public final class DanamonToggleListener implements View.OnClickListener {

    public final DanamonOnlineActivity activity;

    public DanamonToggleListener(final DanamonOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Drawable res;
        int accent = this.activity.u;
        // A visible J is hidden and gets the expand-more arrow; a hidden or gone J is shown and
        // gets expand-less.
        if (this.activity.J.getVisibility() == View.VISIBLE) {
            res = this.activity.getDrawable(R.drawable.ic_expand_more);
            this.activity.J.setVisibility(View.GONE);
        } else {
            res = this.activity.getDrawable(R.drawable.ic_expand_less);
            this.activity.J.setVisibility(View.VISIBLE);
        }

        try {
            // An accent of zero means no color is set yet, so the arrow keeps its own color.
            if (accent != 0) res.setColorFilter(accent, PorterDuff.Mode.SRC_IN);
            // The arrow goes in the end position, with no start, top or bottom drawable.
            this.activity.I.setCompoundDrawablesWithIntrinsicBounds(null, null, res, null);
        } catch (RuntimeException e) {
            // A runtime failure while tinting or setting the icon is only logged, and the
            // visibility change already made stays in place.
            Logger.e(this.activity.G, "changeToggleInstructionVisibility" + e.getMessage());
        }
    }
}
