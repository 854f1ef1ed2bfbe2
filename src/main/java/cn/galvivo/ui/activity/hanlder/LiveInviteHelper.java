package cn.galvivo.ui.activity.hanlder;

import android.content.Context;
import android.content.Intent;

import cn.galvivo.bean.IntentRouter;

/**
 * Opens a live room someone was invited to. No file holds this class; written with the member
 * the built callers use. The room's screen is the first-commit
 * cn.galvivo.ui.activity.live.LiveInfoActivity (still in src/pending), opened by name with the
 * room's id ("live_id") and whether the user enters as its host ("is_host", which it reads).
 */
public class LiveInviteHelper {
    private final Context context;

    public LiveInviteHelper(Context context) {
        this.context = context;
    }

    public void openLive(Integer liveId, boolean isHost, boolean useRouter) {
        Intent intent = new Intent().setClassName(context, "cn.galvivo.ui.activity.live.LiveInfoActivity");
        intent.putExtra("live_id", liveId);
        intent.putExtra("is_host", isHost);
        if (useRouter)
            IntentRouter.route(context, intent);
        else
            context.startActivity(intent);
    }
}
