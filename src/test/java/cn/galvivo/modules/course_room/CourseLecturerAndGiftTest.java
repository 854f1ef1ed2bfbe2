/*
 * Drives CourseHomeActivity under Robolectric against a local backend, through the lecturer's
 * settings panels and a student's gift panel. ImSettings is a process-wide singleton that the
 * panels read and write, so it is reset before and after each test. Tests set its mode directly to
 * choose which panel 设置 opens. The enter helper builds the room from an Intent carrying the room
 * id and waits until joinInfo is set. Tests then click views, take the newest dialog from
 * ShadowDialog, and check labels, ImSettings fields, started activities, recorded backend requests
 * or video files saved under AppConfig.videoDir.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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

import app.midabex.ImSettings;
import app.midabex.RoomType;
import cn.galvivo.R;
import cn.galvivo.modules.course_room.ui.activity.CourseHomeActivity;
import cn.galvivo.modules.course_room.ui.activity.CourseLecturerEndActivity;
import cn.galvivo.modules.course_room.ui.dialog.CourseCameraSettingDialog;
import cn.galvivo.modules.course_room.ui.dialog.CourseScreenSettingDialog;
import cn.galvivo.modules.course_room.ui.dialog.CourseSendGiftDialog;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * The course room's lecturer panels (the teacher's 设置: the camera panel, or the screen-share panel while
 * sharing) and a student's gift to the teacher through the gift panel (送礼).
 */
@RunWith(RobolectricTestRunner.class)
public class CourseLecturerAndGiftTest {

    /**
     * Started fresh in startBackend and stopped in stopBackend around each test.
     */
    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);
        // The reset also runs before the test, so state left by any earlier test in the same
        // process is cleared first.
        resetSettings();
    }

    @After
    public void stopBackend() {
        backend.stop();
        // The reset runs again after the test so the room state it changed does not carry into
        // later tests.
        resetSettings();
    }

    /** ImSettings is one per process: each test starts from a new room's state. */
    private static void resetSettings() {
        ImSettings s = ImSettings.getInstance();
        // Audience mode is the starting value, so 设置 opens the camera panel unless a test switches
        // the mode to SCREEN_SHARE.
        s.mode = RoomType.AUDIENCE;
        s.allowChat = false;
        s.allowGift = false;
        s.allowSvga = false;
        s.showNotice = false;
        s.showEnter = true;
    }

    /**
     * Polls up to 400 times at 50 ms intervals, idling the main looper each round, and fails the
     * test if the condition is still false at the end.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Runs the same verify-code sign-in as the cooperate tests and returns the current user id
     * that ServerHandler reports after the login.
     */
    private int signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        return ServerHandler.getCurrentUserId();
    }

    /**
     * The room id is passed as a String extra under EXTRA_ROOM_ID, and setup drives the activity
     * through create, start and resume. The wait for joinInfo then covers the room's asynchronous
     * join before the controller is returned.
     */
    private static ActivityController<CourseHomeActivity> enter(String roomId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseHomeActivity.class)
                .putExtra(CourseHomeActivity.EXTRA_ROOM_ID, roomId);
        ActivityController<CourseHomeActivity> controller = Robolectric.buildActivity(CourseHomeActivity.class, intent).setup();
        waitFor(() -> controller.get().joinInfo != null);
        return controller;
    }

    /**
     * Reads a label from a dialog's own view tree by id.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void theTeachersPanelsPauseTheStreamSwitchBackFromTheScreenAndEndTheClass() throws Exception {
        signIn("13800000001");  // Lan teaches course 501
        ActivityController<CourseHomeActivity> controller = enter("501");
        CourseHomeActivity room = controller.get();
        assertTrue(room.isLecturer());

        // With the mode still at AUDIENCE from the reset, 设置 opens the camera panel.
        room.findViewById(R.id.course_home_setting).performClick();
        Dialog camera = ShadowDialog.getLatestDialog();
        assertTrue(camera instanceof CourseCameraSettingDialog);
        assertEquals("暂停直播", text(camera, R.id.pause_text));
        // Pausing flips the label to 恢复直播 and, as asserted next, sets allowChat from the reset's
        // false to true.
        camera.findViewById(R.id.setting_switch_pause).performClick();
        assertEquals("恢复直播", text(camera, R.id.pause_text));
        assertTrue(ImSettings.getInstance().allowChat);
        // Tapping mirror marks its icon selected, and the same state shows again when the panel is
        // reopened later.
        camera.findViewById(R.id.setting_mirror).performClick();
        assertTrue(camera.findViewById(R.id.mirror_icon).isSelected());
        camera.dismiss();

        // While the screen is shared, 设置 opens the screen panel; its 摄像头模式, confirmed, goes back to the camera.
        ImSettings.getInstance().mode = RoomType.SCREEN_SHARE;
        room.findViewById(R.id.course_home_setting).performClick();
        Dialog screen = ShadowDialog.getLatestDialog();
        assertTrue(screen instanceof CourseScreenSettingDialog);
        assertEquals("恢复直播", text(screen, R.id.pause_text));  // the pause the camera panel set
        // Switching to camera mode asks for confirmation in a separate dialog instead of acting at
        // once.
        screen.findViewById(R.id.setting_chang_camera).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm != screen);
        // The confirm button is found by its exact 切换 label anywhere under the dialog's decor
        // view.
        clickText(confirm.getWindow().getDecorView(), "切换");
        // Idling lets the work posted by the confirmation run before the mode is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RoomType.CAMERA, ImSettings.getInstance().mode);
        // Confirming both sets the mode to CAMERA and closes the screen panel.
        assertFalse(screen.isShowing());

        room.findViewById(R.id.course_home_setting).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof CourseCameraSettingDialog);
        assertTrue(again.findViewById(R.id.mirror_icon).isSelected());  // the mirroring turned on above
        // Closing ends the class: the room finishes and starts the lecturer's end page.
        again.findViewById(R.id.setting_close).performClick();
        waitFor(room::isFinishing);
        assertEquals(CourseLecturerEndActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        // Destroying the controller tears the room down so it does not outlive the test.
        controller.destroy();
    }

    @Test
    public void theTeachersChatShareAndRecordingGoThroughTheAppsPaths() throws Exception {
        signIn("13800000001");  // Lan teaches course 501
        ActivityController<CourseHomeActivity> controller = enter("501");
        CourseHomeActivity room = controller.get();
        room.findViewById(R.id.course_home_setting).performClick();
        Dialog camera = ShadowDialog.getLatestDialog();

        // 聊天: a line sent goes to the course's chat and, with captions on, shows over the class
        camera.findViewById(R.id.setting_chat).performClick();
        // Idling lets the InputDialog fragment transaction commit, so the lookup by tag can find
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment input = (androidx.fragment.app.DialogFragment)
                room.getSupportFragmentManager().findFragmentByTag("InputDialog");
        ((android.widget.EditText) input.getDialog().findViewById(R.id.edit_text)).setText("老师好");
        input.getDialog().findViewById(R.id.send_msg).performClick();
        // The message counts as sent once the backend has recorded a POST to this course's
        // send_text path.
        waitFor(() -> backend.requests().contains("POST /live/501/send_text"));
        TextView caption = room.findViewById(R.id.course_home_caption);
        assertEquals("老师好", caption.getText().toString());
        // The caption already holds the sent text but stays hidden until captions are enabled.
        assertEquals(android.view.View.GONE, caption.getVisibility());
        room.setCaptionEnabled(true);  // the screen panel's caption switch
        assertEquals(android.view.View.VISIBLE, caption.getVisibility());

        // 分享: the app's share sheet for the course
        camera.findViewById(R.id.setting_share).performClick();
        // The share action starts the app's own share activity.
        Intent share = shadowOf(room).getNextStartedActivity();
        assertEquals(cn.galvivo.ui.activity.CommonShareActivity.class.getName(), share.getComponent().getClassName());

        // 录屏: a tap starts recording the class, the next saves the video
        camera.findViewById(R.id.setting_record_screen).performClick();
        assertTrue(room.recording);
        // Advances the simulated clock by 2 seconds so the recording spans some time before it is
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        camera.findViewById(R.id.setting_record_screen).performClick();
        assertFalse(room.recording);
        // Files are matched by the course_501_ prefix and the .mp4 suffix, and exactly one
        // non-empty file must be present.
        java.io.File[] saved = new java.io.File(app.config.AppConfig.videoDir).listFiles((dir, name) -> name.startsWith("course_501_") && name.endsWith(".mp4"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        controller.destroy();
    }

    @Test
    public void theRotateButtonOffersTheOrientationTheRoomIsNotIn() throws Exception {
        signIn("13800000001");  // Lan teaches course 501
        ActivityController<CourseHomeActivity> controller = enter("501");
        CourseHomeActivity room = controller.get();
        ImSettings.getInstance().mode = RoomType.SCREEN_SHARE;
        room.findViewById(R.id.course_home_setting).performClick();
        Dialog screen = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.setting_switch_rotate).performClick();  // to portrait
        // After the rotate tap, the label offers landscape, the orientation the room is not in.
        assertEquals("切换为横屏", text(screen, R.id.rotate_text));
        screen.dismiss();

        // The camera panel shares the orientation and offers the same
        ImSettings.getInstance().mode = RoomType.CAMERA;
        room.findViewById(R.id.course_home_setting).performClick();
        Dialog camera = ShadowDialog.getLatestDialog();
        assertTrue(camera instanceof CourseCameraSettingDialog);
        // The camera panel's label also offers landscape, because both panels read the same
        // orientation.
        assertEquals("切换为横屏", text(camera, R.id.rotate_text));
        controller.destroy();
    }

    @Test
    public void leavingTheRoomWhileRecordingSavesTheRecording() throws Exception {
        signIn("13800000001");  // Lan teaches course 501
        ActivityController<CourseHomeActivity> controller = enter("501");
        CourseHomeActivity room = controller.get();
        room.findViewById(R.id.course_home_setting).performClick();
        // The recording is started from the camera panel, and this test does not stop it by
        // tapping again.
        ShadowDialog.getLatestDialog().findViewById(R.id.setting_record_screen).performClick();
        assertTrue(room.recording);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Tearing down the activity through pause, stop and destroy must finish the recording,
        // which the single saved file checked below shows.
        controller.pause().stop().destroy();
        java.io.File[] saved = new java.io.File(app.config.AppConfig.videoDir).listFiles((dir, name) -> name.startsWith("course_501_") && name.endsWith(".mp4"));
        assertEquals(1, saved.length);
    }

    @Test
    public void aStudentsGiftIsPaidFromHerDiamondsToTheTeacher() throws Exception {
        signIn("13800000001");  // Lan attends Mei's course 503
        backend.videoGiftEndpoints.paidOrder(1001, 20);  // with 20 diamonds she bought
        ActivityController<CourseHomeActivity> controller = enter("503");
        CourseHomeActivity room = controller.get();
        // The user attends course 503 but did not start it, so the room treats them as a student
        // rather than the lecturer.
        assertFalse(room.isLecturer());

        room.findViewById(R.id.course_home_gift).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof CourseSendGiftDialog);
        // The diamond label is empty until the balance loads, so the test waits for any text
        // before checking that it reads 20.
        waitFor(() -> !text(panel, R.id.course_diamond_text).isEmpty());
        assertEquals("20", text(panel, R.id.course_diamond_text));
        ViewPager pager = panel.findViewById(R.id.pager_gift);
        // The gift list arrives asynchronously and fills exactly one pager page.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        // The grid sits nested inside the pager's page, so it is found by a recursive search
        // rather than by id.
        GridView grid = findGrid(pager);
        assertNotNull(grid);
        // Measuring and laying out the grid at 1080x600 gives it real bounds before items are read
        // and clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 600);
        // getView with a null convertView inflates a fresh item view, which is used only to read
        // the first gift's name.
        assertEquals("小红花", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.course_gift_item_name)).getText().toString());
        // Selects position 0 with id 0, the gift named just above.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        panel.findViewById(R.id.course_send_gift).performClick();
        // Sending the gift lowers the balance shown in the panel from 20 to 19.
        waitFor(() -> "19".equals(text(panel, R.id.course_diamond_text)));
        controller.destroy();
    }

    /**
     * Depth-first search that returns the view itself if it is a GridView, otherwise the first
     * GridView among its children in child order, or null if there is none.
     */
    private static GridView findGrid(View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly, returning
     * performClick's result. A match whose click returns false, such as one with no listener, lets
     * the search go on to later siblings, and false means nothing handled a click.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
