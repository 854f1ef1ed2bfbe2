/*
 * Sets up the same BackendStandIn server, client rebuild and phone sign-in as the comment box
 * test. It then seeds work 5001 with a reply to comment 9001 and 24 new comments, and opens
 * CommentListActivity for it. The list must show the newest 20 first. A simulated scroll to the
 * bottom must load the remaining 5, and the oldest must carry its reply. A row's nested reply list
 * must render the reply, and the write button must start Comment2Activity with the work's prefix
 * and id.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Comment;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The older comment list (CommentListActivity) shows a work's comments newest first with their
 * replies, a page of 20 at a time; its write button opens the comment box for the work.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CommentListActivityTest {

    /**
     * Started in startServer and stopped in stopServer around every test.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // A login left over from an earlier test is cleared, so postComment below runs as the user
        // signIn logs in.
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        // Rebuilt after updateServers so the client calls the new base URL.
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheCommentsWithTheirRepliesAndPages() throws Exception {
        signIn("13900000244");
        // The seed's comment 9001 on work 5001, a reply to it, then 24 more comments: 26 in all.
        ApiHandler.postComment("video", 5001, "谢谢", "9001");
        // Posted after the reply, so the newest comment is number 24.
        for (int i = 1; i <= 24; i++) {
            ApiHandler.postComment("video", 5001, "第" + i + "条", null);
        }

        CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("prefix", "video").putExtra("id", 5001)).setup().get();
        ListView list = activity.findViewById(R.id.comment_list);
        // The reply is nested under 9001 and is not a row of its own. The rows are the seed
        // comment plus the 24 new ones, 25 in all, and the first page holds 20 of them.
        await(() -> list.getAdapter().getCount() == 20);
        // Newest first: index 0 is the last one posted.
        assertEquals("第24条", ((Comment) list.getAdapter().getItem(0)).getContent());

        // Pulling up asks for the page after the last one shown: the other 5, the oldest last.
        shadowOf(list).getOnScrollListener().onScroll(list, 15, 5, 20);
        // onScroll reported first visible 15, 5 visible and 20 in total, so 15 + 5 reaches the end
        // and the next page loads: 20 + 5 = 25.
        await(() -> list.getAdapter().getCount() == 25);
        // Position 24 is the last row, the seed comment, which carries the reply posted at the
        // start.
        Comment oldest = (Comment) list.getAdapter().getItem(24);
        assertEquals("So beautiful!", oldest.getContent());
        assertEquals("谢谢", oldest.getReplies().get(0).getContent());

        // The row of the oldest shows its reply as "name : content".
        View row = list.getAdapter().getView(24, null, list);
        // Passing null as the convertView makes the adapter build a fresh row. The row's
        // replies_list has its own adapter.
        ListView replies = row.findViewById(R.id.replies_list);
        TextView reply = (TextView) replies.getAdapter().getView(0, null, replies);
        // Only the tail is checked, since the part before " : " depends on the replier's name.
        assertTrue(reply.getText().toString().endsWith(" : 谢谢"));

        // The write button opens the newer Comment2Activity and passes the list's id and prefix
        // through.
        activity.findViewById(R.id.comment_button).performClick();
        Intent box = shadowOf(activity).getNextStartedActivity();
        assertEquals(Comment2Activity.class.getName(), box.getComponent().getClassName());
        assertEquals(5001, box.getIntExtra("id", 0));
        assertEquals("video", box.getStringExtra("prefix"));
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 800 passes at 25 ms, about 20 seconds. Each pass idles the paused main looper so
        // page results reach the list.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
