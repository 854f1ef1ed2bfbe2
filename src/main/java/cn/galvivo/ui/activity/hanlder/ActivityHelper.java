package cn.galvivo.ui.activity.hanlder;

import android.content.Context;
import android.content.Intent;

import cn.galvivo.bean.IntentRouter;
import cn.galvivo.ormlite.model.User;

/**
 * Opens screens for a user. The chat screen is cn.galvivo.im.activity.ChatDetailActivity,
 * opened by name with the "user" extra as the chat list opens it.
 */
public class ActivityHelper {
    private final Context context;

    public ActivityHelper(Context context) {
        this.context = context;
    }

    public void openChat(User user, boolean useRouter) {
        Intent intent = new Intent().setClassName(context, "cn.galvivo.im.activity.ChatDetailActivity");
        intent.putExtra("user", user);
        if (useRouter)
            IntentRouter.route(context, intent);
        else
            context.startActivity(intent);
    }

    /** The IM account of the app's user with this server id (the IM SDK signs users in by their id). */
    public static String getChatId(int userId) {
        return String.valueOf(userId);
    }
}
