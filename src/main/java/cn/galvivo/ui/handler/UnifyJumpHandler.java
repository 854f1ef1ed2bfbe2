package cn.galvivo.ui.handler;

import android.content.Context;

import org.json.JSONObject;

import cn.galvivo.util.LogUtil;

/**
 * Minimal copy (login part) of the main part's UnifyJumpHandler (first-commit version waits in
 * src/pending/java/cn/galvivo/ui/UnifyJumpHandler.java): opens the page a server route names.
 * No route target is in the build yet, so a route is only logged; the main part's class
 * replaces this copy.
 */
public enum UnifyJumpHandler {
    INS;

    public void jump(Context context, JSONObject json, boolean useRouter) {
        LogUtil.d("UnifyJumpHandler", "no page in the build for route " + json);
    }
}
