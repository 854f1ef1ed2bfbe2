package cn.galvivo.bean;

import android.content.Context;
import android.content.Intent;

import cn.galvivo.modules.main.ui.activity.StartActivity;

/**
 * Router of pushed jumps (UnifyJumpHandler's useRouter mode). No file holds this class; written
 * with the member the built callers use. A routed screen is started from the application
 * context, so it works from a push receiver as well as from a screen: in a task of its own,
 * reusing a screen of the same class already on top. When the caller is the start screen, it
 * closes after the launch (as navigation.PushJumpHandler.launchIntent does).
 */
public class IntentRouter {

    public static void route(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.getApplicationContext().startActivity(intent);
        if (context instanceof StartActivity) {
            ((StartActivity) context).finish();
        }
    }
}
