/*
 * An ItemTouchHelper callback that lets rows of a BaseQuickAdapter be dragged and swiped in the
 * directions held in dragFlags and swipeFlags. Header, load-more, footer and empty rows are
 * excluded through isHeaderType: they get no movement flags, and clearView leaves their tags
 * alone. A drag is accepted only onto a row of the same view type, and a swipe leaves the data
 * untouched.
 */
package app.drag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemDragListener;

public class DragSwipeCallback extends ItemTouchHelper.Callback {
    /**
     * ItemTouchHelper direction bits such as UP or DOWN; with the default of zero, rows cannot be
     * dragged.
     */
    public int dragFlags;
    public OnItemDragListener listener;
    public int swipeFlags;

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs once a gesture ends: a dragging or swiping tag that is true is set back to false,
        // while a missing or false tag is left as it is.
        if (!isHeaderType(viewHolder)) {
            if (!(viewHolder.itemView.getTag(R.id.BaseQuickAdapter_dragging_support) == null || !((Boolean) viewHolder.itemView.getTag(R.id.BaseQuickAdapter_dragging_support)).booleanValue())) {
                viewHolder.itemView.setTag(R.id.BaseQuickAdapter_dragging_support, Boolean.valueOf(false));
            }
            if (!(viewHolder.itemView.getTag(R.id.BaseQuickAdapter_swiping_support) == null || !((Boolean) viewHolder.itemView.getTag(R.id.BaseQuickAdapter_swiping_support)).booleanValue())) {
                viewHolder.itemView.setTag(R.id.BaseQuickAdapter_swiping_support, Boolean.valueOf(false));
            }
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Example: dragFlags = 3 (UP | DOWN) and swipeFlags = 0 give (3 << 16) | 0 | 3 = 196611;
        // if both are zero the row cannot move at all.
        if (isHeaderType(viewHolder)) {
            return 0;
        }
        // 拖拽标志从第 16 位起，滑动标志从第 8 位起，低 8 位为两者合并
        return (this.dragFlags << 16) | (this.swipeFlags << 8) | (this.dragFlags | this.swipeFlags);
    }

    /**
     * A row may only take the place of a row of its own view type.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // When this returns false, ItemTouchHelper refuses the target, so a row cannot swap places
        // with a row of another type.
        return viewHolder.getItemViewType() == target.getItemViewType();
    }

    /**
     * Nothing is removed on a swipe; the adapter's data stays as it is.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    // 这些特殊的视图类型不参与拖拽和滑动
    public final boolean isHeaderType(RecyclerView.ViewHolder viewHolder) {
        int itemViewType = viewHolder.getItemViewType();
        // Rows of these four types return true, so getMovementFlags gives them zero and clearView
        // skips them.
        if (itemViewType == BaseQuickAdapter.HEADER_VIEW || itemViewType == BaseQuickAdapter.LOAD_MORE_VIEW || itemViewType == BaseQuickAdapter.FOOTER_VIEW || itemViewType == BaseQuickAdapter.EMPTY_VIEW) {
            return true;
        }
        return false;
    }
}
