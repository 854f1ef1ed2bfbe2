package cn.galvivo.im.view;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import com.tencent.TIMConversationType;

import cn.galvivo.callback.ActionCallback;
import cn.galvivo.ormlite.model.Message;
import cn.galvivo.ui.view.ChatPresenter;

/**
 * The chat of the chat screen (ChatDetailActivity) with one user or group (ChatViewImpl), and the
 * message screen's list of stored chat messages (MessageActivity, with a ChatPresenter; reloaded on
 * refresh()).
 */
public class ChatView extends ChatViewImpl {
    private ChatPresenter presenter;

    /** The message screen's list: rows of the presenter's stored chat messages, no input. */
    public ChatView(Context context, ChatPresenter presenter) {
        super(context);
        this.presenter = presenter;
        input.setVisibility(View.GONE);
    }

    /** A one-to-one chat with the user fromId. */
    public ChatView(Context context, String fromId) {
        super(context);
        start(fromId);
    }

    /** A chat of chatType ("Group": the group fromId, its IM group id). */
    public ChatView(Context context, String fromId, String chatType, boolean isGroup) {
        super(context);
        if (isGroup) {
            type = TIMConversationType.Group;
        }
        start(fromId);
    }

    public void refresh() {
        if (presenter == null) {
            return;
        }
        List<String> rows = new ArrayList<>();
        for (Message message : presenter.loadChats()) {
            rows.add(message.getContent());
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }

    /** Told of the other user's name (a String) and of typing (a Boolean). */
    public void setCallBack(ActionCallback callBack) {
        this.callBack = callBack;
    }

    /** Told when the chat can't be opened (the IM sign-in failed). */
    public void setInitListener(OnInitListener initListener) {
        this.initListener = initListener;
    }
}
