package cn.galvivo.im.utils;

import android.app.NotificationManager;
import android.content.Context;

import cn.galvivo.application.MyApplication;

/**
 * The notification of chat messages that came while no chat was shown. No file holds this class;
 * written from its caller ChatHomeActivity, which clears it when the conversation list shows (no
 * file in the build shows such a notification yet: the IM stand-in sends no offline pushes).
 */
public class ChatNotifier {
    /** The id the chat messages' notification is shown under. */
    public static final int NOTIFY_ID = 4001;
    private static final ChatNotifier INSTANCE = new ChatNotifier();

    public static ChatNotifier getInstance() {
        return INSTANCE;
    }

    /** Takes the chat messages' notification away. */
    public void reset() {
        NotificationManager manager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFY_ID);
        }
    }
}
