/*
 * Tests a PK topic's page opened the way a route opens it. Through direct server calls the user
 * signs in, votes side 0 of topic 402 and publishes an opinion. UnifyJumpHandler then turns a JSON
 * route into an intent on a blank host activity, and that intent builds PKTopicActivity. The test
 * waits for the header text and lays out the window and the inner list by hand. It checks the
 * first row's content, author, side tag and like label, then taps the like area and waits for the
 * label to read 1. A fresh backend is started before and stopped after each test.
 */
package cn.galvivo.modules.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.topic.activity.PKTopicActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import server.BackendStandIn;

/**
 * A PK topic's page, opened by its route: the head of topic 402 and, under 最新, an opinion Lan published
 * from the red side (#早起); liking it from the list counts the like on its row.
 */
@RunWith(RobolectricTestRunner.class)
public class PKTopicPageTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        // Set after the backend is configured here, while the task page test sets it first; the
        // order between the two does not matter to these steps.
        ActManager.setFromStart(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Three calls in order: request a code, trade the code the backend recorded for this phone for
     * a token, log in with the token; a null login fails the test.
     */
    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Polls up to 400 times with a 50 ms sleep, about 20 seconds, idling the main looper each
     * round; the final assert fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theRedSidesOpinionIsListedAndLiked() throws Exception {
        signIn("13800000001");  // Lan
        String base = backend.baseUrl();
        // Side 0 is the one the row later tags #早起, so the published opinion is expected under
        // that side.
        ServerHandler.postJsonObject(base + "/topic/402/vote", new JSONObject().put("status", 0));
        ServerHandler.postJsonObject(base + "/topic/content/publish", new JSONObject().put("topic_id", 402).put("desc", "早起的人精神好"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // org.json accepts the route's unquoted names, so this text parses into page pk_topic with
        // topic_id 402 in its data.
        UnifyJumpHandler.INS.jump(host, new JSONObject("{page:pk_topic,data:{topic_id:402}}"), false);
        // The host only records the intent the jump starts; building the page from that same
        // intent gives it the route's extras.
        Intent opened = shadowOf(host).getNextStartedActivity();
        PKTopicActivity page = Robolectric.buildActivity(PKTopicActivity.class, opened).setup().get();
        // The title is filled from the server's answer, so waiting on it shows the topic head has
        // loaded.
        waitFor(() -> "早起还是晚睡".equals(page.titleText.getText().toString()));
        assertEquals("你站哪一边？来投票", page.descText.getText().toString());

        // The whole window is laid out at 1080×1920 so the pager gets a size and can create the
        // page that holds the list.
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        waitFor(() -> {
            // The list is looked up again on every poll because it does not exist until the pager
            // has created its page.
            RecyclerView list = page.viewPager.findViewById(R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        RecyclerView list = page.viewPager.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1700, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1700);
        // Position 0 is the first row, the opinion published in this test.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("早起的人精神好", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("Lan", ((TextView) row.findViewById(R.id.tv_profile_name)).getText().toString());
        assertEquals("#早起", ((TextView) row.findViewById(R.id.btn_publish_topic)).getText().toString());
        // With no likes the label reads 赞; after a like the same view shows the count instead.
        assertEquals("赞", ((TextView) row.findViewById(R.id.tv_like_comment)).getText().toString());

        row.findViewById(R.id.like_container).performClick();
        waitFor(() -> {
            // The list is laid out again on each poll because the row is rebound after the like,
            // and a holder is only found for a laid-out position.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1700, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1700);
            return "1".equals(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_like_comment)).getText().toString());
        });
    }
}
