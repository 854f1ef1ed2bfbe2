/*
 * Drives the app's push receivers directly and checks where each push leads: Getui pass-through
 * messages go through PushMessageQueue, Baidu clicks and binds through MyPushMessageReceiver, and
 * Huawei events through HwPushMessageReceiver. Routes are read from the activities the application
 * was asked to start and from the notifications it posted. Tokens are read from
 * PushTokenEndpoints.pushTokens() on the shared BackendStandIn. The @Before method points all four
 * server addresses at that backend and marks the app as running, so each test starts running even
 * though the Baidu click test switches it off.
 */
package cn.galvivo.modules.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.huawei.android.pushagent.PushReceiver;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import cn.galvivo.MyPushMessageReceiver;
import cn.galvivo.application.ActManager;
import cn.galvivo.cache.AppCache;
import cn.galvivo.im.utils.HwPushMessageReceiver;
import cn.galvivo.modules.main.ui.activity.HandleGeTuiPushActivity;
import cn.galvivo.modules.main.ui.activity.StartActivity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity_B;
import cn.galvivo.util.MyPreference;
import navigation.PushMessageQueue;
import server.BackendStandIn;
import server.PushTokenEndpoints;

/**
 * A push handed to the app's own receivers: the Getui pass-through queue (PushMessageQueue) and the
 * Baidu receiver (MyPushMessageReceiver) route it as the app does.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppPushReceiversTest {

    /**
     * The Robolectric application whose records of started activities and posted notifications the
     * assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        // Every test here reuses the same backend instance, which is why the token checks below
        // look only at entries added after the test's own starting count.
        BackendStandIn backend = BackendStandIn.shared();
        // All four server addresses go to the one backend URL, and initClient is called after
        // updateServers so the client is built with them.
        network.ServerConfig.INSTANCE.updateServers(backend.baseUrl(), backend.baseUrl(), backend.baseUrl(), backend.baseUrl());
        network.RetrofitProvider.INSTANCE.initClient();
        ActManager.setFromStart(true);  // the app is running
    }

    /**
     * Wraps a JSON string as a Getui pass-through message, with fixed task and message ids and the
     * string's UTF-8 bytes as the payload.
     */
    private static GTTransmitMessage message(String json) {
        GTTransmitMessage m = new GTTransmitMessage();
        m.setTaskId("t1");
        m.setMessageId("m1");
        m.setPayload(json.getBytes(StandardCharsets.UTF_8));
        return m;
    }

    @Test
    public void getuiPopWithRoute_landsOnItsPage() {
        PushMessageQueue queue = PushMessageQueue.getInstance();
        // The payload is loosely written JSON with unquoted keys and single quotes, and its
        // custom_content is itself a JSON string. Its route names page 'video' with data id 42,
        // which should open VideoPlayWithCommentActivity_B with the extra id set to 42.
        queue.addMessage(message("{title:'',custom_content:\"{from:'colorv',id:'g1',type:'pop',route:{page:'video',data:{id:42}}}\"}"));
        // The started activity is read straight after this call, with no looper idle, so the route
        // must be started within processMessages.
        queue.processMessages();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayWithCommentActivity_B.class.getName(), opened.getComponent().getClassName());
        assertEquals(42, opened.getIntExtra("id", 0));
    }

    @Test
    public void getuiNotice_postsANotificationThatOpensThePush() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Kept as a variable because the notification's tap intent must carry exactly this string
        // back as custom_content.
        String custom = "{from:'colorv',id:'g2',video_id:7}";
        PushMessageQueue queue = PushMessageQueue.getInstance();
        queue.addMessage(message("{title:'新作品',content:'快来看',custom_content:\"" + custom + "\"}"));
        queue.addMessage(message("{title:'无内容',content:'x'}"));  // no custom_content: skipped
        // Two messages are queued but only the first carries custom_content, so exactly one
        // notification is expected.
        queue.processMessages();
        // The main looper is paused, so its queued tasks are run here before the notification
        // manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        // Unwraps the notification's PendingIntent into the Intent it would fire when tapped.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(HandleGeTuiPushActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(custom, tap.getStringExtra("custom_content"));
    }

    @Test
    public void baiduClick_routesWhileRunning_elseKeptForTheStart() throws Exception {
        MyPushMessageReceiver receiver = new MyPushMessageReceiver();
        // fromStart is still true from @Before, so this click is routed at once: video_id 9
        // becomes the extra id 9 on the video page.
        receiver.onNotificationClicked(app, "t", "d", "{from:'colorv',id:'b1',video_id:9}");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayWithCommentActivity_B.class.getName(), opened.getComponent().getClassName());
        assertEquals(9, opened.getIntExtra("id", 0));

        // With the app marked as not running, a click should launch StartActivity and leave the
        // raw push content in AppCache.pushRouter.
        ActManager.setFromStart(false);
        receiver.onNotificationClicked(app, "t", "d", "{from:'colorv',id:'b2',video_id:10}");
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("{from:'colorv',id:'b2',video_id:10}", AppCache.pushRouter.getContent());

        // the restarted app's start screen opens the kept push
        MyPreference.INSTANCE.setAttributeString("colorv_domain", BackendStandIn.shared().baseUrl());
        // Both preferences are set before StartActivity is created, so its start-up runs with the
        // backend domain and with the policy already agreed.
        MyPreference.INSTANCE.setIsAgreePolicy(true);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Advances the paused main looper by 2 s of virtual time so StartActivity's delayed work
        // runs and opens the kept push (video_id 10).
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent opened2 = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayWithCommentActivity_B.class.getName(), opened2.getComponent().getClassName());
        assertEquals(10, opened2.getIntExtra("id", 0));
        // Opening the kept push clears AppCache.pushRouter, so that push is handled only once.
        assertNull(AppCache.pushRouter);
    }

    @Test
    public void baiduBind_registersTheChannel_failedBindDoesNot() throws Exception {
        int before = PushTokenEndpoints.pushTokens().size();
        MyPushMessageReceiver receiver = new MyPushMessageReceiver();
        // The first bind reports a nonzero result code with null ids and should register nothing;
        // the second reports code 0 with channel "chan-1".
        receiver.onBind(app, 30607, null, null, null, "r0");
        receiver.onBind(app, 0, "app1", "u1", "chan-1", "r1");
        // Polls up to 400 times at 20 ms each, about 8 s in all, because registration completes
        // off the test thread.
        for (int i = 0; i < 400 && PushTokenEndpoints.pushTokens().size() == before; i++) {
            Thread.sleep(20);
        }
        // After the first new token appears, a further 100 ms lets any extra registration arrive,
        // so the check for exactly 1 token means something.
        Thread.sleep(100);
        List<JsonObject> kept = PushTokenEndpoints.pushTokens().subList(before, PushTokenEndpoints.pushTokens().size());
        assertEquals(1, kept.size());
        assertEquals("baidu", kept.get(0).get("vendor").getAsString());
        assertEquals("chan-1", kept.get(0).get("token").getAsString());
        assertNull(AppCache.pushRouter);
    }

    @Test
    public void huaweiOpened_routesThePush_tokenRegistered() throws Exception {
        HwPushMessageReceiver receiver = new HwPushMessageReceiver();
        Bundle extras = new Bundle();
        extras.putString("pushMsg", "{from:'colorv',id:'h1',video_id:11}");
        // The opened event carries the push in the "pushMsg" extra; video_id 11 should open the
        // video page with id 11.
        receiver.onEvent(app, PushReceiver.Event.NOTIFICATION_OPENED, extras);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayWithCommentActivity_B.class.getName(), opened.getComponent().getClassName());
        assertEquals(11, opened.getIntExtra("id", 0));

        int before = PushTokenEndpoints.pushTokens().size();
        receiver.onToken(app, "hw2-token", new Bundle());
        for (int i = 0; i < 400 && PushTokenEndpoints.pushTokens().size() == before; i++) {
            Thread.sleep(20);
        }
        // get(before) is the first token added after the count was taken, so it must be the Huawei
        // token just handed in.
        JsonObject kept = PushTokenEndpoints.pushTokens().get(before);
        assertEquals("huawei", kept.get("vendor").getAsString());
        assertEquals("hw2-token", kept.get("token").getAsString());
    }
}
