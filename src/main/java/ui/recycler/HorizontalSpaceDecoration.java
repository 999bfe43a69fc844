/*
 * Adds horizontal gaps between items. Each item gets half the spacing (after
 * DisplayUtils.dpToPxWithContext) on both sides, with no outer gap at the first and last items, so
 * neighbours sit one full spacing apart.
 */
package ui.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DisplayUtils;

public class HorizontalSpaceDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;

    public HorizontalSpaceDecoration(Context context, int spacing) {
        this.spacing = DisplayUtils.dpToPxWithContext(context, spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        final int lastPosition = parent.getAdapter().getItemCount() - 1;
        // start item, only right side is .5 of spacing
        if (position == 0) {
            // Integer halving drops odd remainders: a spacing of 5 px gives 2 px per side, which
            // makes a 4 px gap.
            outRect.left = 0;
            outRect.right = spacing / 2;
        }
        else if (position == lastPosition) {
            // end item, only left side is .5 of spacing
            outRect.left = spacing / 2;
            outRect.right = 0;
        }
        else {
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
        }
    }
}
