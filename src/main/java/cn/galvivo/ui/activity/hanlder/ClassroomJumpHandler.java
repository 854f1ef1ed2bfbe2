package cn.galvivo.ui.activity.hanlder;

import android.content.Context;

import cn.galvivo.util.LogUtil;

import org.json.JSONObject;

/**
 * Jumps into the classroom ("cr" routes). No file holds this class, and no file of this version
 * names a classroom page or its payload, so a classroom route is only logged.
 */
public class ClassroomJumpHandler {
    private final Context context;

    public ClassroomJumpHandler(Context context) {
        this.context = context;
    }

    public void jump(JSONObject data, boolean useRouter) {
        LogUtil.log((Object) ("classroom route not in this build: " + data));
    }
}
