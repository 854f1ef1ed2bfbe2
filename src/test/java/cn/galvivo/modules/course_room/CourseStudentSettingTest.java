/*
 * Opens course room 501 in CourseHomeActivity as a newly signed-in student and works the settings
 * dialog that the room's setting button shows. One click toggles the danmaku label and icon; the
 * panel's close button then starts the end page and finishes the room. The TRTCCloud roster must
 * hold the user's id while the room is open and must no longer hold it once the controller has
 * destroyed the activity. As in the course room tests, each test gets its own backend, signs in by
 * phone code and pumps the main looper while it waits.
 */
package cn.galvivo.modules.course_room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.trtc.TRTCCloud;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.modules.course_room.ui.activity.CourseHomeActivity;
import cn.galvivo.modules.course_room.ui.activity.CourseStudentEndActivity;
import cn.galvivo.modules.course_room.ui.dialog.CourseStudentSettingDialog;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * A student in the course room opens the audience panel, turns the danmaku on, and leaves the room
 * through the panel to the end page.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseStudentSettingTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        // A backend is started per test and every server slot points at it before the client is
        // built.
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Up to 400 polls of 50 ms, idling the main looper each time so posted callbacks run; fails
     * after about 20 s.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sends a code, reads it back from the backend, verifies it for a token and logs in; returns
     * the current user id.
     */
    private int signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        return ServerHandler.getCurrentUserId();
    }

    @Test
    public void aStudentLeavesTheRoomThroughTheAudiencePanel() throws Exception {
        int me = signIn("13900000611");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseHomeActivity.class)
                .putExtra(CourseHomeActivity.EXTRA_ROOM_ID, "501");
        ActivityController<CourseHomeActivity> controller = Robolectric.buildActivity(CourseHomeActivity.class, intent).setup();
        CourseHomeActivity room = controller.get();
        // joinInfo becomes non-null once the join reply has been applied, which is when the roster
        // check below can pass.
        waitFor(() -> room.joinInfo != null);
        assertTrue(TRTCCloud.usersInRoom(501).contains("" + me));

        room.findViewById(R.id.course_home_setting).performClick();
        // getLatestDialog returns the most recently shown dialog, and the instanceof check makes
        // sure it is the student panel rather than some other dialog.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof CourseStudentSettingDialog);
        TextView danmaku = panel.findViewById(R.id.danmaku_text);
        assertEquals("开启弹幕", danmaku.getText().toString());
        // A single click flips the label from 开启弹幕 to 关闭弹幕 and selects the icon; a second click is
        // not exercised.
        panel.findViewById(R.id.setting_danmuku).performClick();
        assertEquals("关闭弹幕", danmaku.getText().toString());
        assertTrue(panel.findViewById(R.id.danmaku_icon).isSelected());

        // Closing from the panel must both start the end page and finish the room; the roster is
        // checked only after destroy().
        panel.findViewById(R.id.student_setting_close).performClick();
        Intent toEnd = shadowOf(room).getNextStartedActivity();
        assertEquals(CourseStudentEndActivity.class.getName(), toEnd.getComponent().getClassName());
        assertTrue(room.isFinishing());
        controller.destroy();
        assertFalse(TRTCCloud.usersInRoom(501).contains("" + me));
    }
}
