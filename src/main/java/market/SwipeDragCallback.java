/*
 * ItemTouchHelper callback that lets SortableProductAdapter rows be dragged up and down after a
 * long press, forwarding moves and selection changes to the adapter. A dragged row is lifted with
 * elevation and a slight shrink, and clearView restores it. Swipe handling removes the row and
 * slides its extra text, but isItemViewSwipeEnabled returns false, so user gestures alone don't
 * start a swipe.
 */
package market;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.market.list.FavoriteMarketAdapter;

public class SwipeDragCallback extends ItemTouchHelper.Callback {
    public SortableProductAdapter adapter;
    /**
     * Switches long-press dragging on or off.
     */
    public boolean enabled = true;

    public SwipeDragCallback(SortableProductAdapter adapter){
        this.adapter = adapter;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setElevation(0f);
        viewHolder.itemView.setScaleX(1f);
        viewHolder.itemView.setScaleY(1f);
    }

    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        // A dragged row must overlap another by 35% of its size before onMove is called.
        return 0.35f;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return enabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START;
        return makeMovementFlags(dragFlags, swipeFlags);
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Absolute adapter positions are passed on; the adapter swaps the items and notifies the
        // move.
        int fromPos = viewHolder.getAbsoluteAdapterPosition();
        int toPos = target.getAbsoluteAdapterPosition();
        adapter.moveItem(fromPos, toPos);
        return true;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return 0.5f;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The adapter hears every state change, including the idle state at release, which
        // triggers its order report.
        super.onSelectedChanged(viewHolder, actionState);

        // 开始拖动时抬起条目
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // These values stay until clearView resets them when the interaction ends.
            viewHolder.itemView.setElevation(8f);
            viewHolder.itemView.setScaleX(0.99f);
            viewHolder.itemView.setScaleY(0.99f);
        }
        adapter.onSelectionChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAbsoluteAdapterPosition();
        adapter.removeItem(position);
    }
    
    // 侧滑时让 extraText 跟随被露出的区域
    @Override
    public void onChildDraw(Canvas c, RecyclerView rv, RecyclerView.ViewHolder vh,
                            float dX, float dY, int actionState, boolean active) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            FavoriteMarketAdapter.FavorViewHolder h = (FavoriteMarketAdapter.FavorViewHolder) vh;
            if (dX < 0) {
                // 向左滑：itemView 宽度 + dX 即可见宽度；extraText 右边缘对齐可见部分的右端
                float exposed = h.itemView.getWidth() + dX; // dX 为负
                // With a 1000 px row and dX of -300, 700 px stays visible, so extraText is shifted
                // to end at x=700.
                h.extraText.setTranslationX(exposed - h.extraText.getWidth()) ;
            }
        }
        // super still translates the row itself by dX.
        super.onChildDraw(c, rv, vh, dX, dY, actionState, active);
    }
    
}
