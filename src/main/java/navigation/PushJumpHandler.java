package navigation;

import android.content.Context;
import android.content.Intent;

import cn.galvivo.modules.main.ui.activity.StartActivity;

/**
 * Minimal copy (login part) of src/pending/java/navigation/PushJumpHandler.java with the members
 * the login screens call, first-commit lines; the full class replaces it when it comes in.
 */
public class PushJumpHandler {

    /**
     * Always starts from the application context, so NEW_TASK is needed. When the caller is
     * StartActivity, that activity is finished after the launch.
     */
    public static void launchIntent(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.getApplicationContext().startActivity(intent);
        if (context instanceof StartActivity) {
            ((StartActivity) context).finish();
        }
    }

    public static void startActivity(Context context, Intent intent, boolean launchIntent) {
        if (launchIntent) {
            launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }
}
