/*
 * Checks two screens against a local server from BackendStandIn, with a phone sign-in and profile
 * sync done in setup, so both tests run signed in. One test opens the studio from the mine tab and
 * waits until the works list has its two items and one is drawn on screen. The other sends a
 * "note" jump for work 5001 and checks the title and note text on VideoNoteActivity. Replies
 * arrive off the main thread, so waits go through await, which sleeps and drains the main looper
 * in turn.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.handler.DanmuApi;
import cn.galvivo.modules.main.ui.fragment.UserVideoFragment;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ui.fragment.MineFragment;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The mine tab's 我的创作 opens MyStudioActivity with the signed-in user's works from the stand-in; the
 * "note" jump opens VideoNoteActivity on the loaded work and shows its note.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp-hdpi")
public class MyStudioAndNoteTest {

    /**
     * Started fresh before each test and stopped after it; setup signs in against it before any
     * screen is built.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        // This phone is the seeded user whose two works the studio test expects.
        String phone = "13800000001";
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
        // As LoginActivity does after signing in: the stored user gets the server's profile and counts.
        LoginActivity.syncUserData(UserDao.getInstance().findByOpenId(DanmuApi.getOpenId(), 1));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Up to 800 polls of 25 ms each, about 20 s, draining the main looper between polls; the test
     * fails if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search that returns true at the first TextView whose text contains the string.
     * It only finds rows that already exist as views.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void theMineTabsStudioListsTheSignedInUsersWorks() throws Exception {
        // The tab's header (MineHeaderView) takes its screen as the MainActivity that holds the tab
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.tab_me).performClick();
        // Idling lets the tab switch's fragment work run before the fragment list is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MineFragment mine = null;
        // The last MineFragment found wins; if there is none, mine stays null and the next line
        // throws.
        for (androidx.fragment.app.Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = (MineFragment) f;
        }
        mine.getView().findViewById(R.id.my_studio_box).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MyStudioActivity.class.getName(), intent.getComponent().getClassName());

        // visible() attaches the window so the RecyclerView gets laid out and binds rows that
        // shows can find.
        MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class, intent).setup().visible().get();
        UserVideoFragment works = (UserVideoFragment) studio.getSupportFragmentManager().findFragmentById(R.id.my_studio_works);
        // Both null checks come first because the adapter and its list appear only after the load
        // completes.
        await(() -> works.videoAdapter != null && works.videoAdapter.getVideos() != null
                && works.videoAdapter.getVideos().size() == 2);
        // A list size of 2 does not mean rows are bound, so a second wait looks for the drawn
        // title.
        await(() -> shows(works.recyclerView, "Spring at the lake"));
    }

    @Test
    public void theNoteJumpShowsTheWorksNote() throws Exception {
        // A bare Activity serves as the jump's origin, so the started intent is recorded on its
        // shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UnifyJumpHandler.INS.jump(from, new JSONObject().put("page", "note").put("data", new JSONObject().put("id", 5001)), false);
        // peek leaves the intent in place; the next line removes it.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(VideoNoteActivity.class.getName(), intent.getComponent().getClassName());

        VideoNoteActivity note = Robolectric.buildActivity(VideoNoteActivity.class, intent).setup().visible().get();
        assertEquals("Spring at the lake", ((TextView) note.findViewById(R.id.video_note_name)).getText().toString());
        assertEquals("湖边的春天，第一次用慢镜头拍柳枝。", ((TextView) note.findViewById(R.id.video_note_text)).getText().toString());
    }
}
