/*
 * Item decoration that spaces grid cells evenly, splitting each gap between neighbouring columns
 * so all cells end up the same width.
 */
package app.download.support;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
    public int spanCount;
    public int spacing;

    public boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing)
    {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = true;
    }

    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state)
    {
        int position = recyclerView.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge)
        {
            // With spanCount 3 and spacing 30, columns get left/right of 30/10, 20/20 and 10/30:
            // each cell gives up 40 and every gap, edges included, is 30.
            rect.left = spacing - column * spacing / spanCount;
            rect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount)
            {
                rect.top = spacing;
            }

            rect.bottom = spacing;
        }
        else
        {
            // Same example without edges gives 0/20, 10/10 and 20/0, so inner gaps stay 30 and
            // outer edges get none.
            rect.left = column * spacing / spanCount;
            rect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount)
            {
                rect.top = spacing;
            }
        }
    }
}
