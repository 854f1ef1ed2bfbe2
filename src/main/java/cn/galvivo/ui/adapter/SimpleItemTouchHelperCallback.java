/*
 * Links RecyclerView's ItemTouchHelper to an ItemTouchCallback. Long-press drag and swipe are each
 * switched on only when the callback allows them. The allowed directions depend on the layout
 * manager. A finished move, a swipe or the end of a drag is passed on to the callback with the
 * item's adapter position.
 */
package cn.galvivo.ui.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The ItemTouchHelper callback over an ItemTouchCallback (the album editor's photo list, the music
 * list): drags and swipes are allowed as the callback says, moves and swipes are handed to it, and
 * it is told when a drag ends.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchCallback callback;

    public SimpleItemTouchHelperCallback(ItemTouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return callback.isDragEnabled();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return callback.isSwipeEnabled();
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // A grid lets an item move to a cell beside it as well as above or below it. Any other
        // layout manager, such as a vertical linear list, allows only up and down.
        int dragFlags;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // Swiping toward either edge is always offered here, but it only takes effect when
        // isItemViewSwipeEnabled returns true.
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        // Whatever the callback returns tells ItemTouchHelper whether the move was done; returning
        // false keeps the item where it was. Either position can be RecyclerView.NO_POSITION while
        // the adapter waits for a layout pass.
        return callback.onItemMove(source, target, source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        callback.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The superclass resets the item view after a drag or swipe; the callback is told only
        // after that reset.
        super.clearView(recyclerView, viewHolder);
        callback.onClearView();
    }
}
