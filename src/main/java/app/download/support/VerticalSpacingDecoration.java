/*
 * Vertical list decoration that puts spacing above every item and also below the last one, so the
 * list starts and ends with the same margin.
 */
package app.download.support;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class VerticalSpacingDecoration extends RecyclerView.ItemDecoration
{
    public int spacing;

    public VerticalSpacingDecoration(int spacing)
    {
        this.spacing = spacing;
    }

    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state)
    {
        // Gaps between items come only from each item's top offset, so only the last item also
        // takes a bottom offset.
        if (recyclerView.getChildAdapterPosition(view) == recyclerView.getAdapter().getItemCount() - 1)
        {
            rect.bottom = this.spacing;
            rect.top = this.spacing;
        }
        else
        {
            rect.top = this.spacing;
        }

    }
}
