/*
 * Click handler that expands or collapses a details section on the GoPay status screen, swapping
 * the chevron at the end of the toggle text to match.
 */
package gopay;

import android.view.View;
import android.widget.LinearLayout;

import com.midtrans.sdk.uikit.views.gopay.status.GoPayStatusActivity;
import com.midtrans.sdk.uikit.widgets.DefaultTextView;

public final class DetailsToggleListener implements View.OnClickListener
{
    public final GoPayStatusActivity activity;
    public final DefaultTextView toggleText;
    public final LinearLayout detailsLayout;

    public DetailsToggleListener(GoPayStatusActivity activity, DefaultTextView toggleText, LinearLayout detailsLayout)
    {
        this.activity = activity;
        this.toggleText = toggleText;
        this.detailsLayout = detailsLayout;
    }

    public final void onClick(View view)
    {
        // Flips the expanded state and shows or hides the details accordingly
        if (this.activity.N ^= true)
        {
            // The flag lives on the activity, so the state carries across clicks; when its new
            // value is true, the up chevron and the details are shown.
            this.toggleText
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, id.weldelin.kbk1911494.R.drawable.ic_chevron_up, 0);
            this.detailsLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            this.toggleText
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, id.weldelin.kbk1911494.R.drawable.ic_chevron_down, 0);
            // GONE rather than INVISIBLE, so the collapsed section takes no space.
            this.detailsLayout.setVisibility(View.GONE);
        }
    }
}
