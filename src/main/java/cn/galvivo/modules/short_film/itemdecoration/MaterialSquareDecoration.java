/*
 * Gives each item in a two-span staggered grid a horizontal gap split between the two columns and
 * a fixed gap below it. Spacing is given in dp and converted to pixels each time offsets are
 * computed.
 */
package cn.galvivo.modules.short_film.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.galvivo.util.AppUtil;

public class MaterialSquareDecoration extends RecyclerView.ItemDecoration {

    /**
     * Both spacings are in dp, not pixels. horizontalSpacing is the full gap between the two
     * columns, and each column supplies half of it.
     */
    public int horizontalSpacing = 12;
    public int bottomSpacing = 24;


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The cast assumes the RecyclerView uses StaggeredGridLayoutManager; params from any other
        // layout manager throw ClassCastException here.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        //偶数列间距加在右侧，奇数列间距加在左侧
        if (layoutParams.getSpanIndex() % 2 == 0){
            outRect.left= 0;
            // With 12 dp, span 0 gets half the pixel value on its right and span 1 gets the same
            // on its left, so together they make the full gap. Integer division drops an odd
            // pixel.
            outRect.right = AppUtil.dp2px(horizontalSpacing) / 2;
        }else {
            outRect.left= AppUtil.dp2px(horizontalSpacing) / 2;
            outRect.right = 0;
        }


        outRect.top = 0;
        outRect.bottom = AppUtil.dp2px(bottomSpacing);
    }
}
