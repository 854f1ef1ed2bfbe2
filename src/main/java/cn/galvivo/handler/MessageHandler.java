package cn.galvivo.handler;

import android.app.Activity;

import cn.galvivo.application.ActManager;
import cn.galvivo.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Reports an odd activity state: the open activities, whether the app came through StartActivity,
 * the trail of screens, the activity and a message, as one JSON line in the log (the same record
 * app.tools.CrashReporter.writeActivityStateAsync sends to the server).
 */
public class MessageHandler {

    public static void report(String from, Activity act, String msg) {
        try {
            JSONObject jObj = new JSONObject();
            JSONArray actNames = new JSONArray();
            for (WeakReference<Activity> ref : ActManager.INS.getActs()) {
                Activity a = ref.get();
                actNames.put(a != null ? a.getClass().getSimpleName() : "null");
            }
            jObj.put("acts", actNames);
            jObj.put("isFromStart", ActManager.isFromStart());
            jObj.put("act_path", ActManager.INS.getActPath());
            if (act != null) {
                jObj.put("act", act.getClass().getSimpleName() + ", " + act.isFinishing());
            }
            if (msg != null) {
                jObj.put("msg", msg);
            }
            LogUtil.d(from, jObj.toString());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
