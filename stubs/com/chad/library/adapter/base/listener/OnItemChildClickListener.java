// Stands in for BaseRecyclerViewAdapterHelper 3.x's child-view tap listener (com.github.CymChad,
// published outside Maven Central). The position is the row's place in the adapter's data.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemChildClickListener {
    void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
