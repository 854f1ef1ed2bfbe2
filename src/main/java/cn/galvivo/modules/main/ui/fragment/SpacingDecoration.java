package cn.galvivo.modules.main.ui.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.util.AppUtil;

/** The find page's horizontal rows (icons, courses, topic works): 8dp after each item but the last. */
class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final FindFragmentV3 fragment;

    SpacingDecoration(FindFragmentV3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter != null && position < adapter.getItemCount() - 1) {
            outRect.right = AppUtil.dp2px(8.0F);
        }
    }
}
