package app.im.chat;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.chat.FollowAlertCallback;
import cn.galvivo.net.ServerHandler;

/**
 * What the server said about the signed-in user's chatting: a message to show instead of sending
 * (showMessage, empty when the user may send) and whether a phone must be bound first
 * (needBindPhone 1).
 */
public class ChatNoticeChecker {
    public static String showMessage;
    public static int needBindPhone;

    /**
     * Asks the server about chatting with this user or group (GET /v1/im/chat_notice: target_id,
     * chat_type) and keeps its answer; the callback, when given, is told on the main thread whether the
     * follow of the chat's user is pending. Nothing changes when the server is not reached.
     */
    public static void checkChatNotice(final String targetId, final String chatType, final FollowAlertCallback callback) {
        new Thread(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("target_id", targetId);
            params.put("chat_type", chatType);
            JSONObject answer = ServerHandler.getJsonWithParams(network.ServerConfig.INSTANCE.getBackServer() + "/v1/im/chat_notice", params);
            final JSONObject data = answer == null || answer.optInt("state") != 200 ? null : answer.optJSONObject("data");
            if (data == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                showMessage = data.optString("show_message");
                needBindPhone = data.optInt("need_bind_phone");
                if (callback != null) {
                    callback.onResult(data.optBoolean("follow_pending"));
                }
            });
        }).start();
    }
}
