/*
 * Drives the course screens under Robolectric against a backend started for each test. Each test
 * signs in by phone code, builds each activity from the intent the app itself started, and pumps
 * the main looper until server replies reach the views. The first test follows one student from
 * the ready page through the room to the end page, and checks the TRTCCloud room roster on entry
 * and after the room is destroyed. The second test opens one course room under two accounts in
 * turn: the first sees the class in progress, and the second is refused with a toast.
 */
package cn.galvivo.modules.course_room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.modules.course_room.ui.activity.CourseHomeActivity;
import cn.galvivo.modules.course_room.ui.activity.CourseReadyActivity;
import cn.galvivo.modules.course_room.model.response.CourseStudentEndInfo;
import cn.galvivo.modules.course_room.ui.activity.CourseStudentEndActivity;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * A course attended from its ready page: get ready, allow camera and microphone, enter the room (the
 * class not started yet), leave to the end page. A started course shows as in class; a full course
 * refuses a new student with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseRoomTest {

    /**
     * A new backend is created for each test, and its base URL is where startBackend points all
     * client code, so it must exist before any request is made.
     */
    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // Points every server slot at the one backend, then initializes the Retrofit client after
        // the URLs are set, so requests made through it reach this backend.
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);
    }

    @After
    public void stopBackend() {
        // Stops this test's backend so the next test starts its own.
        backend.stop();
    }

    /**
     * Polls up to 400 times, sleeping 50 ms and then running what is queued on the main looper, so
     * network callbacks posted to the main thread get delivered; after about 20 s (400 × 50 ms)
     * the final assertion fails the test. The condition is checked once more after the loop, so
     * one met on the last pass still counts.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Phone-code sign-in: asks the backend to send a code, reads that code back from the backend,
     * trades it at verify_phone for a token, and logs in with the token. Each call returns its
     * reply, so the steps run in order on the test thread. Returns the id ServerHandler then
     * holds, which the tests compare as a string against the TRTC room roster.
     */
    private int signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        // A failed login fails the test here, before any activity is built.
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        return ServerHandler.getCurrentUserId();
    }

    /**
     * Casts without checking, so the id must name a TextView in the activity's current layout.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The latest toast's text (the app's toasts show their text in a view of their own). */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // A toast without a custom view is read through ShadowToast's text.
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // Walks the custom view tree breadth-first, so when the layout has several TextViews, the
        // shallowest and then leftmost one is taken as the toast text.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(toast.getView());
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof TextView) {
                return ((TextView) v).getText().toString();
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        // Reached only when the custom view contains no TextView.
        return null;
    }

    @Test
    public void attendsACourseFromItsReadyPageToItsEndPage() throws Exception {
        int me = signIn("13900000211");
        Application app = RuntimeEnvironment.getApplication();
        // The ready page is started asynchronously. The test waits for the intent on the
        // application's shadow and builds the activity from that same intent, so the page reads
        // the extras the app set.
        CourseReadyActivity.createCourseRoom(app, 51);
        // peek leaves the intent queued, so getNextStartedActivity on the next line can take it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        CourseReadyActivity ready = Robolectric.buildActivity(CourseReadyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("摄影入门第一课", text(ready, R.id.activity_course_ready_room_name));
        assertEquals("Lan", text(ready, R.id.activity_course_ready_room_creator));

        ready.findViewById(R.id.activity_course_ready_ready_button).performClick();
        ready.findViewById(R.id.activity_course_ready_download_start_video_button).performClick();
        // Getting ready and pressing the download button are not enough: until camera and
        // microphone are granted, the enter button stays GONE.
        assertEquals(View.GONE, ready.findViewById(R.id.activity_course_ready_enter_button).getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Permissions are granted first and the page is refreshed afterwards, and only then is
        // enter clicked; the test relies on that order for the room to open.
        ready.findViewById(R.id.activity_course_ready_refresh_button).performClick();
        ready.findViewById(R.id.activity_course_ready_enter_button).performClick();
        waitFor(() -> shadowOf(ready).peekNextStartedActivity() != null);

        Intent toRoom = shadowOf(ready).getNextStartedActivity();
        // The controller is kept so the room can be destroyed later and the TRTC roster checked
        // after that.
        ActivityController<CourseHomeActivity> roomController = Robolectric.buildActivity(CourseHomeActivity.class, toRoom).setup();
        CourseHomeActivity room = roomController.get();
        // Waits until the join reply is stored and the member count reads exactly one person.
        waitFor(() -> room.joinInfo != null && "1人".equals(text(room, R.id.course_home_member_count)));
        assertEquals("课程未开始", text(room, R.id.course_home_state));
        // The signed-in user's id, as a string, must be among the users TRTCCloud reports for room
        // 501.
        assertTrue(TRTCCloud.usersInRoom(501).contains("" + me));

        room.findViewById(R.id.course_home_quit).performClick();
        // Quitting starts the end page, and the roster is checked only after destroy(), so the
        // test does not require the user to leave the room at the click itself.
        Intent toEnd = shadowOf(room).getNextStartedActivity();
        assertEquals(CourseStudentEndActivity.class.getName(), toEnd.getComponent().getClassName());
        roomController.destroy();
        assertFalse(TRTCCloud.usersInRoom(501).contains("" + me));
        CourseStudentEndActivity end = Robolectric.buildActivity(CourseStudentEndActivity.class, toEnd).setup().get();
        // End-page data loads from the backend; waiting on the teacher name covers that load
        // before the description and recommend section are read.
        waitFor(() -> "Lan".equals(text(end, R.id.activity_course_student_end_teacher_name)));
        assertEquals("你参加了《摄影入门第一课》", text(end, R.id.activity_course_student_end_teacher_desc));
        assertEquals(View.VISIBLE, end.findViewById(R.id.activity_course_student_end_recomment_section).getVisibility());

        // no live or recommended course: the collected room shows, with its owner's name
        CourseStudentEndInfo.CommendRoom collected = new CourseStudentEndInfo.CommendRoom();
        collected.user = new User();
        collected.user.name = "Mei";
        // showInfo is called directly with empty live and recommend lists and a single collected
        // room, to reach the branch that shows the collection section; collectionName1 is that
        // room's name slot.
        CourseStudentEndInfo none = new CourseStudentEndInfo();
        none.live_list = new ArrayList<>();
        none.recommend_list = new ArrayList<>();
        none.collection_list = new ArrayList<>(Collections.singletonList(collected));
        end.showInfo(none);
        assertEquals(View.VISIBLE, end.findViewById(R.id.activity_course_student_end_collection_section).getVisibility());
        assertEquals("Mei", end.collectionName1.getText().toString());
    }

    @Test
    public void aStartedCourseIsInClassAndAFullOneRefusesANewStudent() throws Exception {
        signIn("13800000001");  // Lan, enrolled in course 502 (one place)
        // The same intent, for room 502, is reused for both activities; only the signed-in account
        // differs between them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseHomeActivity.class).putExtra(CourseHomeActivity.EXTRA_ROOM_ID, "502");
        CourseHomeActivity room = Robolectric.buildActivity(CourseHomeActivity.class, intent).setup().get();
        waitFor(() -> room.joinInfo != null);
        // With the owner signed in, the state label reads 授课中 (in class) rather than 课程未开始.
        assertEquals("授课中", text(room, R.id.course_home_state));

        // Signing in again switches ServerHandler's current user, so the second activity joins as
        // a new account while the first one still holds the course's single place.
        signIn("13900000212");
        CourseHomeActivity refused = Robolectric.buildActivity(CourseHomeActivity.class, intent).setup().get();
        // A refused join ends with the activity finishing itself; the message is then read from
        // the latest toast.
        waitFor(refused::isFinishing);
        assertEquals("课程名额已满，无法加入", toastText());
    }
}
