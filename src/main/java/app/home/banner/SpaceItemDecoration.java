/*
 * Gives every item in a RecyclerView a fixed left offset of start and right offset of space, with
 * no top or bottom offset.
 */
package app.home.banner;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    public int space;
    public int start;

    /**
     * Argument order is start then space, the reverse of the field order.
     */
    public SpaceItemDecoration(int start,int space) {
        this.space = space;
        this.start = start;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        outRect.left = start;
        outRect.right = space;
    }
}
