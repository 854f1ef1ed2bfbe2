package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.PostApi;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A work's page (opened from a post bar's item) invites the work's author to a post bar: its menu's
 * 邀请至贴吧 opens ShareToMyPostActivity with the signed-in user's bars; the picked bar goes back to
 * the work's page, which invites the author there, and the stand-in keeps the author as a member.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareToMyPostActivityTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        app.config.ApiUrls.updateDomains(server.baseUrl(), server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pickingABarInvitesTheWorksAuthor() throws Exception {
        signIn("13800000002");
        // Following bar 7002 puts it among the signed-in user's bars that the picker lists.
        // followPost returns true on success.
        assertTrue(PostApi.followPost(7002));
        Application app = RuntimeEnvironment.getApplication();
        // The jump may start its activity later, so the test waits with peekNextStartedActivity,
        // which leaves the intent in place for the next line to take.
        UnifyJumpHandler.INS.jump(app, new JSONObject("{page:post,data:{id:7001}}"), true);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        PostDetailVideoActivity bar = Robolectric.buildActivity(PostDetailVideoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        android.widget.GridView grid = bar.findViewById(R.id.grid_view);
        // The seed gives bar 7001 five items. Tapping the cover of position 2 opens that work's
        // page.
        await(() -> grid.getAdapter().getCount() == 5);
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.post_item_cover).performClick();
        Intent workIntent = shadowOf(bar).getNextStartedActivity();
        VideoPlayWithCommentActivity work = Robolectric.buildActivity(VideoPlayWithCommentActivity.class, workIntent).setup().get();
        // Lets the work page's posted start-up work run before its menu is opened.
        idle();

        work.findViewById(R.id.topBarRightBtn).performClick();
        idle();
        // Looked up across all windows, because the menu is a popup and not part of the activity's
        // own view tree.
        TextView invite = findText("邀请至贴吧");
        assertNotNull(invite);
        invite.performClick();
        Intent opened = shadowOf(work).getNextStartedActivity();
        assertEquals(ShareToMyPostActivity.class.getName(), opened.getComponent().getClassName());

        ShareToMyPostActivity picker = Robolectric.buildActivity(ShareToMyPostActivity.class, opened).setup().get();
        ListView list = picker.findViewById(R.id.share_post_list);
        // The picker lists two bars. Position 1 reads Family albums and is the one picked.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Family albums", list.getAdapter().getItem(1));
        // Picking a bar sets RESULT_OK and finishes the picker.
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());

        // Robolectric does not deliver results on its own. receiveResult hands the picker's code
        // and intent to the work page as the reply to the intent it started.
        shadowOf(work).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        await(() -> memberOf(1001, 7002));
    }

    private boolean memberOf(int user, int bar) {
        JSONObject ret = ServerHandler.getJsonWithParams(server.baseUrl() + "/v2/user/" + user + "/posts", new java.util.HashMap<>());
        try {
            JSONArray posts = ret.getJSONObject("data").getJSONArray("posts");
            for (int i = 0; i < posts.length(); i++) if (posts.getJSONObject(i).getInt("id") == bar) return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /** A row of a shown popup (the work's menu), looked up among the windows' views. */
    @SuppressWarnings("unchecked")
    private static TextView findText(String text) throws Exception {
        // Reaches WindowManagerGlobal's hidden mViews list, which holds the root view of every
        // window that is shown. The field is private, hence setAccessible.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (View root : (List<View>) views.get(instance)) {
            TextView found = findText(root, text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Depth-first in child order. It returns the first TextView whose text equals the given string
     * exactly, or null.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * Runs everything now due on the paused main looper, without waiting.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 800 rounds of 25 ms, about 20 seconds.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
