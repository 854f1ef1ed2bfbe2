/*
 * Gives every item in the RecyclerView a bottom offset of 16 dp, converted to pixels by
 * AppUtil.dp2px, so rows are spaced apart and the last one clears the list's bottom edge.
 */
package cn.galvivo.modules.song_room.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.util.AppUtil;

/**
 * recycler view底部加Padding
 */
public class KtvPaddingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom is set; the other sides keep the zeros the superclass call wrote.
        outRect.bottom = AppUtil.dp2px(16.0F);
    }
}
