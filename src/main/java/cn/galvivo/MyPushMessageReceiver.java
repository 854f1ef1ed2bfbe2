package cn.galvivo;

import android.content.Context;
import android.util.Log;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.IntentRouter;
import cn.galvivo.cache.AppCache;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.util.LogUtil;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.List;

/**
 * Push消息处理receiver。
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
    /** TAG to Log */
    public static final String TAG = MyPushMessageReceiver.class
            .getSimpleName();

    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
     * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid     应用id。errorCode非0时为null
     * @param userId    应用user id。errorCode非0时为null
     * @param channelId 应用channel id。errorCode非0时为null
     * @param requestId 向服务端发起的请求id。在追查问题时有用；
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        LogUtil.log((Object) ("------------+++++++++++++++onbind: " + responseString));
        // Only on success are the ids non-null and uploaded. The upload runs on a new thread, off
        // the callback's thread. The parameters are captured by the anonymous class, so they must
        // stay effectively final.
        if (errorCode == 0) {
            // 绑定成功
            new Thread() {
                @Override
                public void run() {
                    ApiHandler.bindPushChannel(appid, userId, channelId, requestId);
                }
            }.start();
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "透传消息 message=" + message
                + " customContentString=" + customContentString;
        // Pass-through messages are only logged and never acted on.
        Log.d(TAG, messageString);
    }

    /**
     * 接收通知到达的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString =  "通知点击 title=" + title + " description="
                + description + " customContent=" + customContentString;
        Log.d(TAG, notifyString);
        LogUtil.log((Object) notifyString);
        // When the app needs launching, the content is kept in AppCache.pushRouter and the app is
        // restarted from StartActivity with its task cleared. Otherwise the content is routed at
        // once with the receiver's context.
        if (IntentRouter.needsLaunch()) {
            LogUtil.log((Object) "--push----------------------------------set push helper");
            IntentRouter helper = new IntentRouter();
            // customContentString may be empty or JSON and is passed along as is.
            helper.setContent(customContentString);
            AppCache.pushRouter = helper;
            MyApplication.restartApp();
        } else {
            LogUtil.log((Object) "--push----------------------------------handle bd message");
            IntentRouter.handle(customContentString, context);
        }
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param sucessTags 设置成功的tag
     * @param failTags    设置失败的tag
     * @param requestId  分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        // Tag results are only logged. A non-zero errorCode triggers no retry or other handling.
        LogUtil.log((Object) ("------------+++++++++++++++onbind: " + responseString));
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param sucessTags 成功删除的tag
     * @param failTags    删除失败的tag
     * @param requestId  分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        // Same log prefix as onBind, and again logging only.
        LogUtil.log((Object) ("------------+++++++++++++++onbind: " + responseString));
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示列举tag成功；非0表示失败。
     * @param tags      当前应用设置的所有tag。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        // The requestId is left out of this log line, unlike the other callbacks.
        LogUtil.log((Object) ("------------+++++++++++++++onbind: " + responseString));
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        // Unbinding is only logged. No server-side channel removal happens here.
        LogUtil.log((Object) ("------------+++++++++++++++onbind: " + responseString));
    }

}
