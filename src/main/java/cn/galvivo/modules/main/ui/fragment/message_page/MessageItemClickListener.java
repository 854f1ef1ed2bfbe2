package cn.galvivo.modules.main.ui.fragment.message_page;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import cn.galvivo.modules.main.model.bean.MessageList;

/**
 * A tap on a system notice: opens what the notice's item routes to (SystemFragment.handleItemClick)
 * and redraws the row as read.
 */
class MessageItemClickListener implements OnItemClickListener {
    private final SystemFragment fragment;

    MessageItemClickListener(SystemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        MessageList.MessageItem item = (MessageList.MessageItem) adapter.getItem(position);
        fragment.handleItemClick(item.item == null ? null : item.item.route, item);
        adapter.notifyItemChanged(position);
    }
}
