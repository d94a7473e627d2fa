/*
 * Horizontal list decoration that puts spacing before every item and also after the last one, so
 * the row has equal margins at both ends.
 */
package app.download.support;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class StartSpacingDecoration extends RecyclerView.ItemDecoration
{
    public int spacing;

    public StartSpacingDecoration(int spacing)
    {
        this.spacing = spacing;
    }

    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state)
    {
        // Gaps between items come only from each item's left offset, so only the last item also
        // takes a right offset.
        if (recyclerView.getChildAdapterPosition(view) != recyclerView.getAdapter().getItemCount() - 1)
        {
            rect.left = this.spacing;
        }
        else
        {
            rect.right = this.spacing;
            rect.left = this.spacing;
        }

    }
}
