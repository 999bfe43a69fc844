/*
 * Spaces the items of a vertical list and, when a colour is given, paints a divider in the gaps.
 * getItemOffsets gives each item half the divider size above and below, except that the first gets
 * no top gap and the last gets only a top gap. onDraw fills one rectangle per visible child except
 * the last, using the shared paint and a reused bounds rect.
 */
package ui.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DisplayUtils;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    public final int dividerSize;
    public final Paint paint;
    public Rect bounds = new Rect();

    /**
     * The size argument goes through DisplayUtils.dpToPxWithContext before it is stored. A null
     * colour leaves paint null, which keeps the spacing but turns drawing off.
     */
    public DividerDecoration(Context context, int dividerSize, Integer dividerColor) {
        this.dividerSize = DisplayUtils.dpToPxWithContext(context, dividerSize);
        if (dividerColor != null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dividerColor);
        }
        else {
            paint = null;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        final int lastPosition = parent.getAdapter().getItemCount() - 1;
        // first item, only bottom is .5 of dividerSize
        if (position == 0) {
            outRect.top = 0;
            outRect.bottom = dividerSize / 2;
        }
        else if (position == lastPosition) {
            // last item, only top is .5 of dividerSize
            outRect.top = dividerSize / 2;
        }
        else {
            outRect.top = dividerSize / 2;
            outRect.bottom = dividerSize / 2;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (paint == null) {
            return;
        }

        final int left = parent.getPaddingLeft();
        final int end = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // With a single child the loop would only reach the last child, which is skipped anyway.
        if (childCount < 2) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            if (i == childCount - 1) {
                continue;
            }

            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Adding translationY keeps the divider with a child while it moves. The rectangle is
            // dividerSize tall and centred on the child's bottom edge plus its margin; for example
            // bottom 100, margin 0 and size 8 give 96 to 104.
            final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY()) - dividerSize / 2;
            final int bottom = top + dividerSize;

            bounds.set(left, top, end, bottom);
            c.drawRect(bounds, paint);
        }
    }
}
