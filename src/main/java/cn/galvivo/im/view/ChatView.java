package cn.galvivo.im.view;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.ormlite.model.Message;
import cn.galvivo.ui.view.ChatPresenter;

/**
 * The message screen's chat list. No file holds this class; written with the members the built
 * callers use: one row per chat message the presenter loads, reloaded on refresh().
 */
public class ChatView extends ListView {
    private final ChatPresenter presenter;

    public ChatView(Context context, ChatPresenter presenter) {
        super(context);
        this.presenter = presenter;
    }

    public void refresh() {
        List<String> rows = new ArrayList<>();
        for (Message message : presenter.loadChats()) {
            rows.add(message.getContent());
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }
}
