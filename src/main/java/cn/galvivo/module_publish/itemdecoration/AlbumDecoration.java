/*
 * Adds gaps between items of a three-column RecyclerView grid. The horizontal offset depends on
 * the item's column, and every item gets the same bottom gap.
 */
package cn.galvivo.module_publish.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.DisplayUtils;

public class AlbumDecoration extends RecyclerView.ItemDecoration {

    public int horizontalSpacing = DisplayUtils.dpToPx(2.0F);
    public int bottomSpacing = DisplayUtils.dpToPx(2.0F);

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull
            RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The column comes from the adapter position alone, so every row is assumed to hold
        // exactly three items. For example, position 7 gives 7 % 3 = 1, the middle column. An
        // unbound view (position -1) gives -1 % 3 = -1 in Java and takes the last branch.
        int lineIndex = position % 3;
        if (lineIndex == 0) {
            outRect.left = 0;
            outRect.right = horizontalSpacing / 2;
        } else if (lineIndex == 1) {
            outRect.left = horizontalSpacing / 2;
            outRect.right = 0;
        } else {
            // The third column takes the full spacing on its left, while the first two share half
            // each between them.
            outRect.left = horizontalSpacing;
            outRect.right = 0;
        }
        outRect.top = 0;
        outRect.bottom = bottomSpacing;
    }
}
