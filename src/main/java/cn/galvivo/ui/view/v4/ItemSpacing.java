/*
 * Gives every item of the list the same gap on all four sides, sized once from 4.0F through
 * AppUtil.dp2px.
 */
package cn.galvivo.ui.view.v4;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.util.AppUtil;

/**
 * The gap around each item of a resource list.
 */
public class ItemSpacing extends RecyclerView.ItemDecoration {
    private final int space = AppUtil.dp2px(4.0F);

    /**
     * Neighbouring items each add their own gap, so two adjacent items sit twice space apart while
     * the list's edges get it once.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
