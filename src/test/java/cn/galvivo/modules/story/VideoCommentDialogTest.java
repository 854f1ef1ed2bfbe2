/*
 * Exercises VideoCommentDialogActivity against the shared BackendStandIn with a signed-in user:
 * posting a top-level comment, answering one, and paging through a long thread. Each page is
 * opened with a Video whose only set field is its server id, passed as the slide extra. The tests
 * type into inputView, call sendComment, and poll the main looper until
 * commentAdapter.replyResponse reflects the server's tree. Sign-in runs in @Before for every test,
 * and @After clears it. The paging test publishes its own work so that its 25 comments are the
 * only ones counted.
 */
package cn.galvivo.modules.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.story.ui.activity.VideoCommentDialogActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.modules.topic.bean.VideoPlayFirstReplyBean;
import cn.galvivo.ui.adapter.VideoPlayCommentOutAdapter;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** A work's comment list (VideoCommentDialogActivity): comments and replies written there reach the stand-in and show; the list comes a page at a time. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoCommentDialogTest {

    private BackendStandIn server;

    @Before
    public void start() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);  // the app is running
        server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        // Phone-code login: request a code, read it back from the server, verify it for a token,
        // then log in with that token.
        String phone = "13800000003";
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    @After
    public void stop() {
        ApiHandler.clearLogin();
    }

    @Test
    public void aCommentWrittenOnTheListReachesTheStandInAndShows() throws Exception {
        // A bare Video with just its server id set is all the page is given here.
        Video work = new Video();
        work.setIdInServer(5002);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCommentDialogActivity.class).putExtra("slide", work);
        ActivityController<VideoCommentDialogActivity> controller = Robolectric.buildActivity(VideoCommentDialogActivity.class, intent).setup();
        VideoCommentDialogActivity page = controller.get();

        // The comment button is clicked first, then the input is filled and sent, in the same
        // order a user follows.
        page.findViewById(R.id.call_comment_button).performClick();
        // The text ends in a surrogate pair; the checks below compare it whole, both in the
        // adapter's data and in the rendered row.
        page.inputView.editText.setText("湖边的晚霞真美\uD83D\uDE00");
        page.inputView.sendComment();
        // Waits only until replyResponse goes from null to set, taking that as the list having
        // loaded after the post.
        for (int i = 0; i < 1000 && (page.commentAdapter.replyResponse == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The list is the stand-in's comment tree for the work, read back after the post.
        assertEquals("湖边的晚霞真美\uD83D\uDE00", page.commentAdapter.replyResponse.all_replies.replies.get(0).content);
        // measure(0, 0) passes UNSPECIFIED specs (mode bits zero); the fixed layout that follows
        // gives the list room to bind row 0.
        page.commentList.measure(0, 0);
        page.commentList.layout(0, 0, 1080, 1920);
        TextView shown = page.commentList.getChildAt(0).findViewById(R.id.content);
        assertEquals("湖边的晚霞真美\uD83D\uDE00", shown.getText().toString());
        // Pauses and stops the page before teardown clears the login.
        controller.pause().stop();
    }

    private VideoCommentDialogActivity open(int workId) {
        Video work = new Video();
        work.setIdInServer(workId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCommentDialogActivity.class).putExtra("slide", work);
        return Robolectric.buildActivity(VideoCommentDialogActivity.class, intent).setup().get();
    }

    /**
     * Does not wait for the server; callers poll afterwards for the result.
     */
    private void send(VideoCommentDialogActivity page, String text) throws InterruptedException {
        page.inputView.editText.setText(text);
        page.inputView.sendComment();
    }

    /** Runs the main looper until the adapter's list holds count top-level comments. */
    private void awaitComments(VideoCommentDialogActivity page, int count) throws InterruptedException {
        VideoPlayCommentOutAdapter adapter = page.commentAdapter;
        // The null check covers the rounds before any list has arrived; the loop then runs until
        // the count matches, up to 1000 rounds of 20 ms, and the assert reports the last count
        // seen.
        for (int i = 0; i < 1000 && (adapter.replyResponse == null || adapter.replyResponse.all_replies.replies.size() != count); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, adapter.replyResponse.all_replies.replies.size());
    }

    @Test
    public void aReplyHangsUnderTheCommentItAnswers() throws Exception {
        VideoCommentDialogActivity page = open(5003);
        page.findViewById(R.id.call_comment_button).performClick();
        send(page, "Lovely morning");
        awaitComments(page, 1);
        VideoPlayFirstReplyBean comment = page.commentAdapter.replyResponse.all_replies.replies.get(0);

        // beginReply gets the row position, the comment's union_id and its author's id, so the
        // next send goes out as a reply to that comment.
        page.commentAdapter.beginReply(0, comment.union_id, comment.user.id, null);
        send(page, "Thank you!");
        // The reply is expected in the same comment object's replies list, so the loop watches
        // that object rather than replyResponse.
        for (int i = 0; i < 1000 && comment.replies.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Thank you!", comment.replies.get(0).content);

        // Opened again, the stand-in's tree holds the reply under its comment.
        VideoCommentDialogActivity again = open(5003);
        // A new page reloading from the first page (false) shows that the reply was stored on the
        // server, not only held in the first page's memory.
        again.commentAdapter.loadReplies(false);
        awaitComments(again, 1);
        assertEquals("Thank you!", again.commentAdapter.replyResponse.all_replies.replies.get(0).replies.get(0).content);
    }

    @Test
    public void theCommentsComeTwentyAtATimeNewestFirst() throws Exception {
        // A newly published work has no other comments, so the counts below are exact even on the
        // shared server.
        JSONObject made = ServerHandler.postJsonObject(server.baseUrl() + "/v1/video/publish", new JSONObject().put("title", "Paged"));
        int workId = made.getJSONObject("data").getInt("id");
        for (int i = 1; i <= 25; i++) {
            // Posted straight through the API client, bypassing the page, numbered 1 to 25 in the
            // order sent.
            ApiClient.getInstance().getApiService().postComment("video", "" + workId, "comment " + i, null, null).execute();
        }
        VideoCommentDialogActivity page = open(workId);
        page.commentAdapter.loadReplies(false);
        // The first page holds 20 comments, newest first: comment 25 at position 0 down to comment
        // 6 at position 19.
        awaitComments(page, 20);
        assertEquals("comment 25", page.commentAdapter.replyResponse.all_replies.replies.get(0).content);

        // Passing true fetches the next page and appends it, so the remaining five (comment 5 to
        // comment 1) take positions 20 to 24. Comment k sits at position 25 - k, for example 6 at
        // 19 and 1 at 24.
        page.commentAdapter.loadReplies(true);
        awaitComments(page, 25);
        assertEquals("comment 6", page.commentAdapter.replyResponse.all_replies.replies.get(19).content);
        assertEquals("comment 1", page.commentAdapter.replyResponse.all_replies.replies.get(24).content);
    }
}
