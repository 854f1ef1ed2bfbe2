package cn.galvivo.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import navigation.PushJumpHandler;

/** Starts a page; one opened from a push starts the way a push's page does (PushJumpHandler). */
public class PushHelper {
    public static void startActivity(Context context, Intent intent, boolean pushParams) {
        if (pushParams) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
