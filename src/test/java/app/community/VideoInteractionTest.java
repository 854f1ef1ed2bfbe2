/*
 * Exercises VideoInteractionPresenter against the shared BackendStandIn backend, and checks the
 * empty-comment rule of TextAndEmojiInputView. Listener appends every presenter answer it cares
 * about to heard, and tests wait on the size of that list, so each assertion reads heard by
 * arrival position. A fetch adds a Video, a like adds a Boolean, and a delete adds a string. Each
 * test signs in with its own phone number, and ApiHandler.clearLogin drops the login afterwards.
 */
package app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.bean.PrivacyResponse;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.views.TextAndEmojiInputView;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Video;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** The video page's actions on a work (VideoInteractionPresenter) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoInteractionTest {

    private BackendStandIn server;
    /**
     * Shared by every Listener created in a test; indexes count across all of the test's presenter
     * calls.
     */
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = BackendStandIn.shared();
        // All four server addresses point at the same base URL; initClient is called after the
        // update, so the client is rebuilt once the addresses are in place.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stop() {
        ApiHandler.clearLogin();
    }

    /**
     * Same sign-in sequence as the payment tests, except that the result is not asserted.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /** Runs the main looper until the listener has heard count answers. */
    private void await(int count) throws InterruptedException {
        // Waits up to 1000 × 20 ms = 20 s. The closing assertEquals demands the exact count, so an
        // extra unexpected answer fails as well as a missing one.
        for (int i = 0; i < 1000 && heard.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, heard.size());
    }

    /**
     * Takes the answer that lands at the first new index. If that answer is not a Video, for
     * example "login", the cast throws.
     */
    private Video fetch(VideoInteractionPresenter presenter, int id) throws InterruptedException {
        int before = heard.size();
        presenter.fetchVideo(id, null, null, null);
        await(before + 1);
        // The work is re-read from the server instead of trusting the local object, so the like
        // count checked below is the one the backend holds.
        return (Video) heard.get(before);
    }

    @Test
    public void likeTogglesAndTheCountFollows() throws Exception {
        signIn("13800000002");
        VideoInteractionPresenter presenter = new VideoInteractionPresenter(new Listener());
        Video work = fetch(presenter, 5001);
        assertFalse(work.getLiked());
        assertEquals(0, work.getLikeCount().intValue());

        // heard becomes [video, true]; the like state is at index 1.
        presenter.likeSlide(work, null, null, null, null);
        await(2);
        assertEquals(true, heard.get(1));
        work = fetch(presenter, 5001);
        assertTrue(work.getLiked());
        assertEquals(1, work.getLikeCount().intValue());

        // Toggling again gives [video, true, video, false], hence await(4) and index 3, and the
        // count returns to 0.
        presenter.likeSlide(work, null, null, null, null);
        await(4);
        assertEquals(false, heard.get(3));
        work = fetch(presenter, 5001);
        assertFalse(work.getLiked());
        assertEquals(0, work.getLikeCount().intValue());
    }

    @Test
    public void aDeletedWorkIsNotShownAgain() throws Exception {
        signIn("13800000001");  // Lan publishes a work of hers and deletes it
        JSONObject made = ServerHandler.postJsonObject(server.baseUrl() + "/v1/video/publish", new JSONObject().put("title", "Old clip"));
        // The new work's id comes back under data.id and is what the presenter fetches.
        int id = made.getJSONObject("data").getInt("id");
        VideoInteractionPresenter presenter = new VideoInteractionPresenter(new Listener());
        Video work = fetch(presenter, id);
        presenter.deleteSlide(work, "video");
        await(2);
        assertEquals("deleted", heard.get(1));

        // A deleted work produces no onGetVideo call. For that reason the looper is run for a
        // fixed 50 × 20 ms instead of using await, which would fail, and the size is then checked
        // to be still 2.
        presenter.fetchVideo(id, null, null, null);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, heard.size());
        // The same lookup made directly through ApiHandler also finds nothing.
        assertNull(ApiHandler.getVideo(id, false, false, true, 0, 0));
    }

    @Test
    public void anEmptyCommentIsRefusedWithTheAppsMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextAndEmojiInputView input = new TextAndEmojiInputView(activity, null);
        List<String> sent = new ArrayList<>();
        // Collects whatever the view sends, so an empty list proves the empty text was never
        // passed on.
        input.setTextAndEmojiInputCallback(sent::add);

        input.editText.setText("");
        input.sendComment();
        // The refusal toast is posted to the paused main looper and exists only after it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        assertEquals("评论内容不能为空", ((android.widget.TextView) toast.getView().findViewById(cn.galvivo.R.id.tv_toast)).getText().toString());
        assertTrue(sent.isEmpty());

        // Ends in a surrogate pair, one emoji held as two chars, which must reach the callback
        // intact.
        input.editText.setText("好美的湖\uD83D\uDE00");
        input.sendComment();
        // Read straight after sendComment with no idling, so the send callback runs on the calling
        // thread.
        assertEquals("好美的湖\uD83D\uDE00", sent.get(0));
    }

    /** Hears the presenter's answers in order: the work fetched, the like state, the delete. */
    private class Listener implements VideoInteractionPresenter.VideoInteractionListener {
        @Override public void onGetVideo(Video video) { heard.add(video); }
        @Override public void onLiked(boolean liked) { heard.add(liked); }
        @Override public void onDelete(boolean delete, String errorText) { heard.add(delete ? "deleted" : "refused: " + errorText); }
        /**
         * Both login prompts add "login", so an unexpected prompt takes up a slot in heard and
         * breaks the count or the Video cast.
         */
        @Override public void onNeedLogin() { heard.add("login"); }
        @Override public void onNeedLogin(String loginText) { heard.add("login"); }
        /**
         * The remaining callbacks record nothing and do not count towards await.
         */
        @Override public void onSetPrivacy(String text, boolean success, PrivacyResponse response) { }
        @Override public void onDownLoadZip(boolean success, String localResPath, String resPath) { }
        @Override public void onDownLoadMusic(boolean success) { }
        @Override public void onFollow() { }
        @Override public void onFeedTop(boolean success, String message) { }
        @Override public void onRemoveFeedTop(boolean success, String message) { }
        @Override public void onSetRestrictGift(boolean success, int restrictType) { }
        @Override public void onSetRestrictShare(boolean success, int restrictType) { }
    }
}
