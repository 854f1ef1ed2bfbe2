/*
 * Opens a topic post's page by its route and checks it shows the post, its author and its
 * comments. It also checks that a comment sent from the page appears in the list and on the
 * server. The route runs from a TopicDetailActivity that is created but never set up, used only as
 * a launcher, and the intent it starts builds the real page. The second test posts a RefreshEvent
 * on the default EventBus and waits for the adapter to hold a new data list that still shows the
 * comment. Each test points the server config and the ApiUrls domains at its own backend.
 */
package cn.galvivo.modules.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import app.config.ApiUrls;
import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.topic.activity.TopicDetailActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import server.BackendStandIn;

/**
 * A topic post's page, opened by the topic_content_detail route as the topic page's cards open it:
 * it shows the post, its author and its comments; a comment written there is kept by the stand-in
 * and shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        ApiUrls.updateDomains(base, base);
        ActManager.setFromStart(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Requests a code, trades the code the backend recorded for this phone for a token, then logs
     * in; a null login fails the test.
     */
    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Up to 400 polls 50 ms apart, idling the main looper each round; fails by assertion on
     * timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Scans the adapter's comments for one whose content equals the text exactly; an empty list
     * gives false.
     */
    private static boolean listShows(TopicDetailActivity activity, String text) {
        for (cn.galvivo.modules.topic.bean.ReplyComment c : activity.adapter.getData()) {
            if (text.equals(c.getContent())) return true;
        }
        return false;
    }

    @Test
    public void aPostOpenedByItsRouteTakesAComment() throws Exception {
        signIn("13800000001");
        // The launcher carries content_id 8002, while the route asks for 8001; the comment tree
        // read at the end is for 8001, so the page must take its id from the route.
        TopicDetailActivity launcher = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent().putExtra("content_id", "8002")).get();
        UnifyJumpHandler.INS.jump(launcher, new JSONObject("{page:topic_content_detail,data:{content_id:8001}}"), false);
        // The started intent is looked for on the application first and then on the launcher,
        // since either may record it.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (opened == null) opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());

        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, opened).setup().get();
        // Both the post and a comment must have arrived before the page's views are checked.
        waitFor(() -> activity.topicContent != null && listShows(activity, "跳得真好！"));
        assertEquals("今天在公园跳了一曲《最炫民族风》，大家来看看",
                ((TextView) activity.contentView.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("Mei", ((TextView) activity.contentView.findViewById(R.id.author_name)).getText().toString());

        // Tapping the mask opens the input view; the text field and send button inside it are
        // found by numeric view ids.
        activity.findViewById(R.id.rl_comment_input_mask).performClick();
        ((EditText) activity.inputView.findViewById(2131362971)).setText("我也想学");
        // The send button ignores a tap soon after another (ClickUtil); an earlier test's tap may be recent on this clock.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(5));
        activity.inputView.findViewById(2131370140).performClick();
        waitFor(() -> listShows(activity, "我也想学"));

        // The server's comment tree for post 8001 must now hold two replies.
        JSONObject tree = ServerHandler.getJsonWithParams(backend.baseUrl() + "/v5/content/8001/comment/tree", new HashMap<>());
        JSONArray replies = tree.getJSONObject("data").getJSONObject("all_replies").getJSONArray("replies");
        assertEquals(2, replies.length());
        // The new comment comes first in the server's replies, ahead of the one that was already
        // there.
        assertEquals("我也想学", replies.getJSONObject(0).getString("content"));
    }

    @Test
    public void aRefreshAfterTheFoldedRepliesShowsTheCommentsAgain() throws Exception {
        signIn("13800000001");
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent().putExtra("content_id", "8001")).setup().get();
        waitFor(() -> listShows(activity, "跳得真好！"));
        // The current list object is kept so the wait below compares identity: it passes only when
        // the adapter holds a different list, not when this one changes in place.
        java.util.List<?> shown = activity.adapter.getData();
        // The folded replies page posts this after a reply there.
        org.greenrobot.eventbus.EventBus.getDefault().post(new events.RefreshEvent());
        waitFor(() -> activity.adapter.getData() != shown);
        // After the refresh the earlier comment must still be listed.
        assertTrue(listShows(activity, "跳得真好！"));
    }
}
