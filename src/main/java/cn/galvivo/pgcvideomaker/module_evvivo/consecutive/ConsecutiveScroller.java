/*
 * Contract for a container that reports which child view is currently scrolling and the list of
 * children it scrolls.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.consecutive;

import android.view.View;

import java.util.List;

public interface ConsecutiveScroller {
    /**
     * 获取当前滑动的view
     */
    View getCurrentScrollerView();

    /**
     * 获取滑动的子View
     */
    List<View> getScrolledViews();

}
