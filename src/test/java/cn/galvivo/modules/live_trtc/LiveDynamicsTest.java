/*
 * Tests the followed-live float and the live dynamics screens under Robolectric, against a
 * BackendStandIn server created before each test with every address pointed at it. The first test
 * runs the whole path: the float fetches followed hosts who are live, its click starts
 * LiveDynamicListActivity, the list's right button starts LiveDynamicSettingActivity, and a second
 * settings activity built from the same intent must load a switched-off setting as off. The second
 * test stops the server before a toggle, so the request fails and the checkbox goes back to
 * checked. waitFor polls with sleeps and main-looper idles, and laidOut measures and lays out a
 * list so its rows have view holders.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.modules.live_trtc.ui.activity.LiveDynamicListActivity;
import cn.galvivo.modules.live_trtc.ui.activity.LiveDynamicSettingActivity;
import cn.galvivo.modules.main.ui.views.FollowLivingFloatView;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.view.CheckBoxView;
import server.BackendStandIn;

/**
 * The hall's float of followed hosts who are live opens the live dynamics: the followed host who is
 * live shows as 直播中; a notice setting turned off stays off when the settings open again.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDynamicsTest {

    /**
     * Started fresh per test; the second test stops it partway to make requests fail.
     */
    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Signs in over three calls: ask for a code, exchange the code the server recorded for a
     * token, then log in with the token; a null login result fails the test.
     */
    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Polls up to 400 times with 50 ms sleeps, about 20 s, idling the main looper after each;
     * fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Measures and lays out at 1080×1920 so findViewHolderForAdapterPosition has rows to return.
     * It returns the same list for chaining and is called again after data changes, so new rows
     * get bound.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void theFollowedHostWhoIsLiveShowsAndASettingIsKept() throws Exception {
        signIn("13800000002");  // Mei, who follows Lan; Lan's room is live
        // Serves only as an activity to host the float view and to record the activity the float
        // starts.
        LiveDynamicListActivity host = Robolectric.buildActivity(LiveDynamicListActivity.class).setup().get();
        FollowLivingFloatView floatView = new FollowLivingFloatView(host);
        // Starts the request for followed hosts who are live; the label below fills in only when
        // the reply arrives.
        floatView.requestFollowedLivings();
        TextView living = floatView.findViewById(R.id.first_item_view).findViewById(R.id.tv_living_num);
        waitFor(() -> "1位主播在直播".equals(living.getText().toString()));
        // The float's background starts the live dynamics list, read off the host's
        // started-activity queue.
        floatView.findViewById(R.id.living_bg_view).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveDynamicListActivity.class.getName(), opened.getComponent().getClassName());

        LiveDynamicListActivity dynamics = Robolectric.buildActivity(LiveDynamicListActivity.class, opened).setup().get();
        // The dynamics list is built from the float's intent and must hold exactly one item, the
        // followed host who is live.
        waitFor(() -> dynamics.feedView.getItemAdapter().getItemCount() == 1);
        RecyclerView list = laidOut(dynamics.feedView.getRecyclerView());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Lan", ((TextView) row.findViewById(R.id.date_title_text)).getText().toString());
        // pulse_layout visible is the row's live marker for a host who is broadcasting.
        assertEquals(View.VISIBLE, row.findViewById(R.id.pulse_layout).getVisibility());

        // The right button of the title bar opens the notice settings.
        dynamics.findViewById(R.id.right_layout).performClick();
        Intent settingsIntent = shadowOf(dynamics).getNextStartedActivity();
        LiveDynamicSettingActivity settings = Robolectric.buildActivity(LiveDynamicSettingActivity.class, settingsIntent).setup().get();
        RecyclerView settingList = settings.findViewById(R.id.live_dynamic_setting_list);
        waitFor(() -> settingList.getAdapter().getItemCount() == 2);
        CheckBoxView first = laidOut(settingList).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.setting_item_checkbox);
        assertTrue(first.isChecked());
        // The click turns the first switch off and sends the change to the server.
        first.performClick();  // off, sent to the server

        // A second settings activity loads the settings from the server again; the wait needs both
        // items and the first switch unchecked, so it passes only once the stored change is read
        // back.
        LiveDynamicSettingActivity again = Robolectric.buildActivity(LiveDynamicSettingActivity.class, settingsIntent).setup().get();
        RecyclerView againList = again.findViewById(R.id.live_dynamic_setting_list);
        waitFor(() -> againList.getAdapter().getItemCount() == 2 && !((CheckBoxView) laidOut(againList)
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.setting_item_checkbox)).isChecked());
        CheckBoxView second = againList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.setting_item_checkbox);
        assertTrue(second.isChecked());
        assertFalse(((CheckBoxView) againList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.setting_item_checkbox)).isChecked());
    }

    @Test
    public void aSettingTurnedOffWhileTheServerIsUnreachableShowsOnAgain() throws Exception {
        signIn("13800000002");
        // Built without an intent; the settings come from the server while it is still running.
        LiveDynamicSettingActivity settings = Robolectric.buildActivity(LiveDynamicSettingActivity.class).setup().get();
        RecyclerView settingList = settings.findViewById(R.id.live_dynamic_setting_list);
        waitFor(() -> settingList.getAdapter().getItemCount() == 2);
        CheckBoxView first = laidOut(settingList).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.setting_item_checkbox);
        assertTrue(first.isChecked());
        // Stopping the server before the click makes the update request fail.
        backend.stop();
        first.performClick();  // off, but the request fails
        // After the failed request the checkbox must read checked again, so the shown state
        // matches what the server still holds.
        waitFor(() -> ((CheckBoxView) laidOut(settingList).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.setting_item_checkbox)).isChecked());
    }
}
