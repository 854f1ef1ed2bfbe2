/*
 * Lets a RecyclerView child hand back downward pulls. When the list is already at its top, the
 * finger moves down (dy below zero) and this layout is scrolled past zero, the layout scrolls
 * itself by dy and reports it as consumed. Other RecyclerView cases do nothing, and any other
 * target gets the default handling.
 */
package cn.galvivo.modules.lyric_video.ui.view;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class MyCoordinatorLayout extends CoordinatorLayout {
    public MyCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (target instanceof RecyclerView) {
            boolean enabled = false;
            if (dy > 0 && getScrollY() < 400){
                enabled = false;
            }
            enabled = false;
            if (dy < 0 && getScrollY() > 0 && !ViewCompat.canScrollVertically(target, -1)) {
                enabled = true;
            }
            if (enabled) {
                scrollBy(0, dy);
                // Putting dy in consumed[1] stops the RecyclerView from also scrolling by it.
                consumed[1] = dy;
            }
        } else {
            super.onNestedPreScroll(target, dx, dy, consumed);
        }
    }


}
