/*
 * Drives the task page in Robolectric against a local backend that each test starts and stops.
 * Setup signs a phone user in. The test then waits for the tab pager, switches to the second tab
 * and waits for the daily-task fragment's adapter to fill. It lays out that list by hand and taps
 * the first task's button to check which activity starts and with what id. The main looper is
 * paused, so every wait sleeps and then idles it to run posted callbacks. Teardown clears the
 * login before stopping the backend.
 */
package cn.galvivo.modules.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity_B;
import cn.galvivo.modules.task.ui.activity.TaskActivity;
import cn.galvivo.modules.task.ui.fragment.DailyTaskFragment;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * The task page (TaskActivity) of a signed-in user in the new-user days: its 新手任务 and 每日任务 tabs; the
 * daily tasks list the server's tasks, and a task's 去完成 follows its route (the comment task: the work page).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TaskPageTest {

    private BackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // All four server addresses are set to the one base URL before the Retrofit client is
        // initialised, the same order every setup in these tests uses.
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        String phone = "13800000001";  // Lan
        // Sign-in is three calls in order: request a code, exchange the code the backend recorded
        // for this phone for a token, then log in with that token; a null login result fails
        // setup.
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    @After
    public void stopBackend() {
        // The login is cleared here so a following test does not begin already signed in.
        ApiHandler.clearLogin();
        backend.stop();
    }

    /**
     * Polls up to 800 times with a 25 ms sleep, about 20 seconds, idling the paused main looper
     * each round so callbacks posted from network threads run; the closing assert fails the test
     * if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the first DailyTaskFragment whose view exists, or null; an instance that is
     * registered but has no view yet is skipped, so callers only get a fragment whose list can be
     * read.
     */
    private static DailyTaskFragment dailyTasks(TaskActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof DailyTaskFragment && f.getView() != null) return (DailyTaskFragment) f;
        }
        return null;
    }

    @Test
    public void theDailyTasksAreListedAndATasksButtonFollowsItsRoute() throws Exception {
        TaskActivity page = Robolectric.buildActivity(TaskActivity.class).setup().get();
        await(() -> page.viewPager.getVisibility() == View.VISIBLE && page.viewPager.getAdapter() != null);
        // The pager's adapter must hold exactly two tabs.
        assertEquals(2, page.viewPager.getAdapter().getCount());
        // Index 1 is the second tab; idling afterwards lets the pager attach that tab's fragment.
        page.viewPager.setCurrentItem(1);  // 每日任务
        shadowOf(Looper.getMainLooper()).idle();
        // dailyTasks is called twice in the condition because it returns null until the fragment's
        // view exists.
        await(() -> dailyTasks(page) != null && dailyTasks(page).adapter.getData().size() > 0);
        DailyTaskFragment daily = dailyTasks(page);
        assertEquals("评论一个作品", daily.adapter.getData().get(0).getName());

        RecyclerView list = daily.recyclerView;
        // The list is measured and laid out at 1080×1920 by hand so its view holders are bound;
        // findViewHolderForAdapterPosition only finds bound holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The first task's adapter position equals the header count, because header rows come
        // before data rows; with no header it is 0.
        TextView go = list.findViewHolderForAdapterPosition(daily.adapter.getHeaderLayoutCount()).itemView.findViewById(R.id.operation);
        assertEquals("去完成", go.getText().toString());
        go.performClick();
        // The started intent is looked for first on the activity and then on the application,
        // since it may be recorded on either depending on which context starts it.
        Intent opened = shadowOf(page).getNextStartedActivity();
        if (opened == null) opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(VideoPlayWithCommentActivity_B.class.getName(), opened.getComponent().getClassName());
        // getIntExtra falls back to 0 here, so an absent id extra would fail this check.
        assertEquals(5001, opened.getIntExtra("id", 0));
    }
}
