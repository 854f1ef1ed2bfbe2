package cn.galvivo.ui.view;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ormlite.dao.MessageDao;
import cn.galvivo.ormlite.model.Message;

/**
 * Feeds the message screen's chat list: the signed-in user's stored chat messages (kind
 * "chat"), newest first.
 */
public class ChatPresenter {
    private final Activity activity;

    public ChatPresenter(Activity activity) {
        this.activity = activity;
    }

    public List<Message> loadChats() {
        return MessageDao.getInstance().findByUser(ApiHandler.getUserId(), 0, 50, "chat");
    }

    /** No screen in this build answers the chat list with a result, so nothing is taken here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
