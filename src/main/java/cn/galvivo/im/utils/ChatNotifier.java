package cn.galvivo.im.utils;

import android.app.NotificationManager;
import android.content.Context;

import cn.galvivo.application.MyApplication;

/**
 * The notification of chat messages that came while no chat was shown.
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
