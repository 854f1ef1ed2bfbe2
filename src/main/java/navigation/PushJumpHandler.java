/*
 * Routes a tapped or arrived push payload to a screen. A MiPushMessage, a JSON array or a JSON
 * object string is reduced to one custom-content string for handleCustomContent. That method
 * reports the click and passes the parsed object to handlePushObject, which picks a target by key
 * and jumps through UnifyJumpHandler. When parsing or routing fails, the user lands on
 * MessageActivity via launchIntent. An instance holds pending payloads in public fields until
 * dispatchPending handles one of them.
 */
package navigation;

import android.content.Context;
import android.content.Intent;

import analytics2.StatUtil;

import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.ui.activity.MessageActivity;
import cn.galvivo.modules.main.ui.activity.StartActivity;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.UrlCodec;

import com.xiaomi.mipush.sdk.MiPushMessage;

import constants.AppConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushJumpHandler {
    /**
     * Pending payloads; dispatchPending handles only the first one present, in the order it checks
     * them.
     */
    public String jsonArrayContent;
    public String jsonObjectContent;
    public MiPushMessage miPushMessage;
    public String pendingContent;
    
    /**
     * True when AppConstants.lastHandledTime lies less than 10,000 ms in the past; a time set
     * 4,000 ms ago gives true, and one set 12,000 ms ago gives false.
     */
    public static boolean wasRecentlyHandled() {
        return System.currentTimeMillis() - AppConstants.lastHandledTime < 10000;
    }
    
    /**
     * Builds {"page": page, "data": {"id": id, "place": ...}} with place taken from
     * ColorvPlace.notification.name(); for example, ("post", 42) yields page "post" with data id
     * 42.
     */
    public static JSONObject buildDataJson(String page, int id) throws JSONException {
        JSONObject root = new JSONObject();
        root.put("page", page);
        JSONObject data = new JSONObject();
        data.put("id", id);
        data.put("place", ColorvPlace.notification.name());
        root.put("data", data);
        return root;
    }
    
    /**
     * A non-empty string is parsed, its "id" and "channel" are reported, and it is then routed by
     * handlePushObject. Empty content starts a fixed activity of another package in a new task.
     * Any exception, whether from bad JSON or a failed start, falls back to MessageActivity.
     */
    public static void handleCustomContent(String content, Context context) {
        try {
            if (ValidationUtils.isStringNotEmpty(content)) {
                JSONObject json = new JSONObject(content);
                StatUtil.reportPush(OrmliteUtils.getString(json, "id"), OrmliteUtils.getString(json, "channel"));
                handlePushObject(json, context);
            } else {
                Intent intent = new Intent();
                intent.setClassName("com.tencent.qcloud.timchat", "com.tencent.qcloud.timchat.ui.SplashActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            openMessageActivity(context);
        }
    }
    
    /**
     * Only the first element's "custom_content" string is used. An empty or unparsable array, or a
     * first element without that key, falls through to handleCustomContent with an empty string.
     */
    public static void handleJsonArray(String arrayStr, Context context) {
        boolean handled = false;
        if (ValidationUtils.isStringNotEmpty(arrayStr)) {
            try {
                JSONArray array = new JSONArray(arrayStr);
                if (array.length() > 0) {
                    JSONObject json = array.getJSONObject(0);
                    if (json.has("custom_content")) {
                        handleCustomContent(json.getString("custom_content"), context);
                        // handleCustomContent catches its own exceptions, so this flag is set
                        // whenever the key was read.
                        handled = true;
                    }
                }
            } catch (JSONException e) {
                LogUtil.logException(e);
            }
        }
        if (!handled) {
            handleCustomContent("", context);
        }
    }
    
    /**
     * Records the click, then routes by the first key present in this order: route, post_id,
     * video_id, album_id, qa, room_id. A payload whose "from" is not "colorv", or one with none of
     * these keys, goes to MessageActivity. For example,
     * {"from":"colorv","video_id":7,"album_id":3} jumps to page "video" with id 7.
     */
    public static void handlePushObject(JSONObject json, Context context) {
        StatUtil.onStringIdEvent("notification_click", json);
        try {
            if (!json.has("from") || !json.getString("from").equals("colorv")) {
                openMessageActivity(context);
            } else if (json.has("route")) {
                UnifyJumpHandler.INS.jump(context, json.getJSONObject("route"), true);
            } else if (json.has("post_id")) {
                // getInt throws when the value cannot be read as an int, and the catch below turns
                // that into MessageActivity.
                int id = json.getInt("post_id");
                UnifyJumpHandler.INS.jump(context, buildDataJson("post", id), true);
            } else if (json.has("video_id")) {
                int id = json.getInt("video_id");
                UnifyJumpHandler.INS.jump(context, buildDataJson("video", id), true);
            } else if (json.has("album_id")) {
                int id = json.getInt("album_id");
                UnifyJumpHandler.INS.jump(context, buildDataJson("album", id), true);
            } else if (json.has("qa")) {
                // The qa target always carries id 0; the value stored under "qa" is not read.
                UnifyJumpHandler.INS.jump(context, buildDataJson("qa", 0), true);
            } else if (json.has("room_id")) {
                int id = json.getInt("room_id");
                // Live jumps first record the anchor id with page_type "push".
                StatUtil.trackKeyValueEvent("feed_live_item_click", new KeyValueEvent("anchor_id", "" + id),
                        new KeyValueEvent("page_type", "push"));
                UnifyJumpHandler.INS.jump(context, buildDataJson("live", id), true);
            } else {
                openMessageActivity(context);
            }
        } catch (Exception e) {
            openMessageActivity(context);
        }
    }
    
    /**
     * Handles a delivered rather than tapped push. It reports "notification_receive" with id and
     * channel, which optString turns into empty strings when absent. It navigates only when "from"
     * is "colorv" and a route exists. Only JSONException is caught.
     */
    public static void handleArrived(String content, Context context) {
        try {
            LogUtil.log("handleMessageArrived" + content);
            JSONObject json = new JSONObject(content);
            JSONObject idJson = new JSONObject();
            idJson.put("id", json.optString("id"));
            idJson.put("channel", json.optString("channel"));
            StatUtil.onStringIdEvent("notification_receive", idJson);
            if ("colorv".equals(json.optString("from")) && json.has("route")) {
                UnifyJumpHandler.INS.jump(context, json.getJSONObject("route"), true);
            }
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
    }
    
    public static void handleMiPushMessage(MiPushMessage message, Context context) {
        if (ValidationUtils.isStringNotEmpty(message.getContent())) {
            // Each "%20" becomes "%2B" before decoding; for example, "a%20b" reaches the decoder
            // as "a%2Bb".
            String content = message.getContent().replaceAll("%20", "%2B");
            try {
                // A decoding failure is logged and opens MessageActivity; empty content instead
                // takes the handleCustomContent("") path.
                content = UrlCodec.decode(content, "UTF-8");
                handleCustomContent(content, context);
            } catch (Exception e) {
                LogUtil.logException(e);
                openMessageActivity(context);
            }
        } else {
            handleCustomContent("", context);
        }
    }
    
    public static void openMessageActivity(Context context) {
        launchIntent(context, new Intent(context.getApplicationContext(), MessageActivity.class));
    }
    
    /**
     * The start goes through the application context, which needs FLAG_ACTIVITY_NEW_TASK.
     * CLEAR_TOP with SINGLE_TOP brings forward an existing instance of the target and clears the
     * activities above it. When the caller is StartActivity, it is finished after the start.
     */
    public static void launchIntent(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.getApplicationContext().startActivity(intent);
        if (context instanceof StartActivity) {
            ((StartActivity) context).finish();
        }
    }
    
    /**
     * A true launchIntent uses the flagged application-context start; false starts the intent
     * unchanged from the given context.
     */
    public static void startActivity(Context context, Intent intent, boolean launchIntent) {
        if (launchIntent) {
            launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }
    
    /**
     * Handles exactly one pending payload, checking miPushMessage, jsonArrayContent,
     * jsonObjectContent, then pendingContent. The first three count when non-null, pendingContent
     * only when non-empty. The fields are not cleared, so a second call dispatches the same
     * payload again.
     */
    public void dispatchPending(Context context) {
        if (miPushMessage != null) {
            handleMiPushMessage(miPushMessage, context);
        } else if (jsonArrayContent != null) {
            handleJsonArray(jsonArrayContent, context);
        } else if (jsonObjectContent != null) {
            handleCustomContent(jsonObjectContent, context);
        } else if (ValidationUtils.isStringNotEmpty(pendingContent)) {
            handleCustomContent(pendingContent, context);
        }
    }
    
    public void setPendingContent(String content) {
        pendingContent = content;
    }
}
