package cn.galvivo.bean;

import android.content.Context;
import android.content.Intent;

import cn.galvivo.application.ActManager;
import cn.galvivo.modules.main.ui.activity.StartActivity;
import navigation.PushJumpHandler;

/**
 * Router of pushed jumps (UnifyJumpHandler's useRouter mode). A routed screen is started from the
 * application context, so it works from a push receiver as well as from a screen: in a task of its
 * own, reusing a screen of the same class already on top. When the caller is the start screen, it
 * closes after the launch (as navigation.PushJumpHandler.launchIntent does). A tapped push's content
 * is routed at once while the app runs, else kept for the start screen (AppCache.pushRouter).
 */
public class IntentRouter {

    private String content;

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /** Whether the app must be started before a push can be routed (no screen of it is running). */
    public static boolean needsLaunch() {
        return !ActManager.isFromStart();
    }

    public static void handle(String content, Context context) {
        PushJumpHandler.handleCustomContent(content, context);
    }

    public static void route(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.getApplicationContext().startActivity(intent);
        if (context instanceof StartActivity) {
            ((StartActivity) context).finish();
        }
    }
}
