package cn.galvivo.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView Adapter 所需要实现的接口
 */
public interface ItemTouchCallback {
    //如果拖拽事件被打开则返回true，否则返回false
    boolean isDragEnabled();

    //如果滑动事件被打开则返回true，否则返回false
    boolean isSwipeEnabled();

    //当Item拖拽时被调用
    //@param srcPosition 拖拽的Item的位置
    //@param targetPosition 目标位置
    boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder,
                       int srcPosition, int targetPosition);

    //当Item滑动时被调用
    //@param position 滑动的Item的位置
    void onItemSwiped(int position);

    //当Item的拖拽被结束时被调用，让Item回到不被拖拽时的状态
    void onClearView();
}
