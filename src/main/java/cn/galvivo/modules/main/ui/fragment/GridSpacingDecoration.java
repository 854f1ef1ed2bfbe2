/*
 * Gives every find card half the spacing on its left and right and the full spacing below,
 * whichever column it falls in.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/** The find feed's two columns: the spacing between and below the cards, half of it at the edges. */
class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final FindFragmentV3 fragment;
    private final int spacing;

    GridSpacingDecoration(FindFragmentV3 fragment, int spacing) {
        this.fragment = fragment;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        // Both columns get the same offsets: with spacing 16, each card gets 8 on each side, so
        // two neighbouring cards sit 16 apart and the outer edges get 8.
        if (params.getSpanIndex() == 0) {
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
        } else {
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
        }
        outRect.bottom = spacing;
    }
}
