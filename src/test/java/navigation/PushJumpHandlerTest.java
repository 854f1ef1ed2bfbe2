/*
 * Drives PushJumpHandler through three entry points and reads where the app went from
 * Robolectric's record of started activities. A push-started StartActivity opens the pushed video,
 * and a route in the payload wins over its video id. A payload from another source, content that
 * is not JSON, and a MiPush text containing a percent sign all open the message list.
 */
package navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.galvivo.modules.main.ui.activity.StartActivity;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ui.activity.MessageActivity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity_B;
import cn.galvivo.util.MyPreference;

import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import server.BackendStandIn;

import java.util.concurrent.TimeUnit;

/**
 * Each assertion reads the intent started by the call just before it, because nextFromApp removes
 * what it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJumpHandlerTest {

    /**
     * Takes the next started activity off the shadow application's record, or null when none was
     * started.
     */
    private static Intent nextFromApp() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startedByAPush_opensThePushedVideo() throws Exception {
        // the start asks the server for splash settings: point the app at the backend stand-in
        MyPreference.INSTANCE.setAttributeString("colorv_domain", BackendStandIn.shared().baseUrl());
        MyPreference.INSTANCE.setIsAgreePolicy(true);
        // The payload is lenient JSON with unquoted keys and values, which org.json still parses.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)
                .putExtra("custom_content", "{from:colorv,id:'p1',channel:c,video_id:42}")
                .putExtra("isPushStart", true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, in).setup().get();
        // Two seconds of main-looper time let the start screen's delayed steps run before the
        // checks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Intent opened = nextFromApp();
        assertEquals(VideoPlayWithCommentActivity_B.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(42, opened.getIntExtra("id", 0));
        assertEquals("notification", opened.getStringExtra("place"));
        // The start screen finishes once it has opened the video.
        assertTrue(start.isFinishing());
    }

    @Test
    public void routeWinsOverIds_foreignOrBrokenPayloadOpensMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both video_id and route are present; the album route's data.id of 3 wins and is carried
        // as a Slide in the video extra.
        PushJumpHandler.handlePushObject(new JSONObject("{from:colorv,video_id:1,route:{page:album,data:{id:3}}}"), app);
        assertEquals(3, (int) ((Slide) nextFromApp().getSerializableExtra("video")).getIdInServer());

        // A from value other than colorv falls back to the message list.
        PushJumpHandler.handlePushObject(new JSONObject("{from:other,video_id:1}"), app);
        assertEquals(MessageActivity.class.getName(), nextFromApp().getComponent().getClassName());
        // Text that is not JSON falls back to the message list as well.
        PushJumpHandler.handleCustomContent("not json", app);
        assertEquals(MessageActivity.class.getName(), nextFromApp().getComponent().getClassName());
    }

    @Test
    public void miPushWithAPercentSignInItsText_opensMessages() {
        MiPushMessage message = new MiPushMessage();
        // A % in the text must not stop the message being handled; it still opens the message
        // list.
        message.setContent("{from:colorv,title:'100% new'}");
        PushJumpHandler.handleMiPushMessage(message, RuntimeEnvironment.getApplication());
        Intent opened = nextFromApp();
        assertTrue(opened != null);
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
    }
}
