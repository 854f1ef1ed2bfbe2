/*
 * Checks that a reported comment is folded away from a post. One user comments on post 8002; a
 * second user then comments and reports the first comment. The post's page must list the second
 * comment but not the reported one, and show the fold link reading 查看1条被折叠的评论. Tapping the link
 * must start FoldReplyActivity, which, built from that intent, lists only the reported comment.
 * Sign-in, comments and the report go straight to the backend; the activities run in Robolectric
 * with the main looper idled while waiting.
 */
package cn.galvivo.modules.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.modules.topic.activity.FoldReplyActivity;
import cn.galvivo.modules.topic.activity.TopicDetailActivity;
import cn.galvivo.modules.topic.bean.ReplyComment;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * A comment Lan reports on his post leaves the post's comments and is counted under the last one
 * (查看1条被折叠的评论), which opens the folded comments (FoldReplyActivity) showing it.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicFoldTest {
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        app.config.ApiUrls.updateDomains(base, base);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Requests a code, trades the code the backend recorded for this phone for a token, then logs
     * in; signing in again switches the user for later calls.
     */
    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Posts a comment on post 8002 as the signed-in user and returns the new comment's id from the
     * answer's data, used below to report it.
     */
    private String comment(String text) {
        JSONObject answer = ServerHandler.postJsonObject(backend.baseUrl() + "/v4/content/8002/comment", new JSONObject(java.util.Map.of("content", text)));
        return answer.optJSONObject("data").optString("id");
    }

    /**
     * Polls up to 300 times with a 25 ms sleep, about 7.5 seconds, idling the main looper each
     * round; fails by assertion on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * True when any row's content equals the text exactly; false for an empty list.
     */
    private static boolean shows(java.util.List<ReplyComment> rows, String text) {
        for (ReplyComment c : rows) if (text.equals(c.getContent())) return true;
        return false;
    }

    @Test
    public void aReportedCommentIsFolded() throws Exception {
        signIn("13900000131");
        // This comment is made by the first user before the sign-in switches, so the report below
        // comes from the second user.
        String reported = comment("跳舞的音响我来带");
        signIn("13800000001");
        comment("我带扇子");
        ServerApi.reportContentReason("comment", reported, "2", null);

        TopicDetailActivity post = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent().putExtra("content_id", "8002")).setup().get();
        waitFor(() -> shows(post.adapter.getData(), "我带扇子"));
        // Checked only after the other comment shows, so the list has loaded and the reported one
        // is truly absent.
        assertTrue(!shows(post.adapter.getData(), "跳舞的音响我来带"));
        TextView fold = post.findViewById(R.id.tv_reply_all_comment);
        // The first lookup is captured once, so the condition holds at once if the link was
        // already there, and otherwise the view is looked up again on each poll.
        waitFor(() -> fold != null || post.findViewById(R.id.tv_reply_all_comment) != null);
        TextView shown = post.findViewById(R.id.tv_reply_all_comment);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("查看1条被折叠的评论", shown.getText().toString());

        shown.performClick();
        // The fold link starts the folded comments from the post's activity, so the intent is
        // recorded there.
        Intent next = shadowOf(post).getNextStartedActivity();
        assertEquals(FoldReplyActivity.class.getName(), next.getComponent().getClassName());
        FoldReplyActivity folded = Robolectric.buildActivity(FoldReplyActivity.class, next).setup().get();
        waitFor(() -> folded.getMAdapter() != null && shows(folded.getMAdapter().getData(), "跳舞的音响我来带"));
        // Exactly one folded comment is expected, the one that was reported.
        assertEquals(1, folded.getMAdapter().getData().size());
    }
}
