/*
 * Buffers received push transmit messages and later turns each one into a badge update, a stat
 * report, and either a direct jump or a shown notification. The messages live in one static list
 * shared by all callers. getInstance creates that list, so it must be called before addMessage,
 * processMessages or clearMessages.
 */
package navigation;

import android.content.Context;
import android.os.PowerManager;

import cn.galvivo.application.MyApplication;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.StatReporter;
import cn.galvivo.util.ValidationUtils;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageQueue {
    public static PushMessageQueue INSTANCE = new PushMessageQueue();
    public static List<GTTransmitMessage> messages;

    public final void clearMessages() {
        messages.clear();
    }

    public static PushMessageQueue getInstance() {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        return INSTANCE;
    }

    public void addMessage(GTTransmitMessage message) {
        messages.add(message);
    }

    /**
     * Reports through PowerManager.isInteractive whether the device is interactive.
     */
    public boolean isScreenInteractive() {
        PowerManager pm = (PowerManager) MyApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
        return pm.isInteractive();
    }

    /**
     * Processes every queued message in order, then clears the whole list, including messages
     * whose payload was null or failed to parse.
     */
    public void processMessages() {
        Context context = MyApplication.getAppContext();
        for (int i = 0; i < messages.size(); i++) {
            GTTransmitMessage payload = messages.get(i);
            payload.getAppid();
            String taskid = payload.getTaskId();
            String messageid = payload.getMessageId();
            byte[] data = payload.getPayload();
            payload.getPkgName();
            payload.getClientId();
            // Feedback is sent for each message before its payload is examined, so it also goes
            // out for a null or invalid payload.
            PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
            if (data != null) {
                // Decoded with the platform default charset.
                String json = new String(data);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int badge = jsonObject.optInt("badge");
                    String title = jsonObject.optString("title");
                    String content = jsonObject.optString("content");
                    String customContent = jsonObject.optString("custom_content");
                    // The badge is set before custom_content is parsed, so it still applies when
                    // that parse fails; a missing "badge" gives 0, which clears the badge.
                    BadgeHelper.setBadgeCount(context, jsonObject.optInt("badge"));
                    LogUtil.log("GeTuiIntentService content: " + customContent);
                    // A missing custom_content becomes "" through optString, which new JSONObject
                    // rejects, so such a message gets no stat report, jump or notification.
                    JSONObject customData = new JSONObject(customContent);
                    if (customData.has("channel") && customData.has("push_id")) {
                        StatReporter.reportStat(customData.optString("channel"), customData.optString("push_id"), 1);
                    }
                    String channelId = customData.optString("channel_id");
                    // A "pop" payload with a route navigates at once through handleArrived;
                    // otherwise a notification is shown only when both title and content are
                    // non-empty.
                    if ("pop".equals(customData.optString("type")) && customData.has("route")) {
                        PushJumpHandler.handleArrived(customContent, context);
                    } else if (ValidationUtils.isStringNotEmpty(title) && ValidationUtils.isStringNotEmpty(content)) {
                        NotificationUtils.showPushNotification(context, title, content, channelId, customContent, badge);
                    }
                } catch (JSONException e) {
                    LogUtil.logException(e);
                }
            }
        }
        clearMessages();
    }
}
