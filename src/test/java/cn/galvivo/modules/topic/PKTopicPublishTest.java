/*
 * Exercises the PK publish screen, whose topic id and two side names arrive as intent extras. Each
 * test signs in and lays out the screen's list so the side buttons and text box can be found. It
 * taps a side and waits until the backend's request log shows the vote POST. Then it types an
 * opinion, taps the top-bar publish button and waits for the screen to finish before reading the
 * topic's posts back from the server. One test checks a red tap keeps the post on side 0; the
 * other taps red then blue and checks side 1 is kept.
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

import androidx.recyclerview.widget.RecyclerView;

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
import cn.galvivo.modules.topic.activity.PKTopicPublishActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * A PK topic's two sides: the signed-in user takes the red side on the PK publish screen and
 * publishes an opinion; the vote and the post go to the server, which keeps the post with the side
 * it was published from.
 */
@RunWith(RobolectricTestRunner.class)
public class PKTopicPublishTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        // Besides the four server addresses, the ApiUrls domains are pointed at the backend too.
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
     * Up to 400 polls 50 ms apart, about 20 seconds, idling the main looper between them; fails by
     * assertion if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * GETs a backend path with no query parameters and returns the parsed JSON answer.
     */
    private JSONObject get(String path) {
        return ServerHandler.getJsonWithParams(backend.baseUrl() + path, new HashMap<>());
    }

    @Test
    public void anOpinionPublishedFromTheRedSide() throws Exception {
        signIn("13800000001");
        // The side buttons show these two names with a leading #, as the checks below expect.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PKTopicPublishActivity.class)
                .putExtra("place", "pk_topic").putExtra("topic_id", 402)
                .putExtra("support_opinion", "早起").putExtra("against_opinion", "晚睡");
        PKTopicPublishActivity activity = Robolectric.buildActivity(PKTopicPublishActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Both specs 0 are UNSPECIFIED with size 0, so the list measures at the size it wants
        // before being laid out to 1080×1920.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        TextView red = list.findViewById(R.id.support_button);
        assertEquals("#早起", red.getText().toString());
        assertEquals("#晚睡", ((TextView) list.findViewById(R.id.against_button)).getText().toString());
        red.performClick();
        // The wait is on the backend's request log, so it passes as soon as the vote POST has
        // arrived, whatever the screen shows.
        waitFor(() -> backend.requests().contains("POST /topic/402/vote"));

        TextView publish = activity.findViewById(R.id.topBarRightBtn);
        // Publishing is disabled while the text box is empty; setting text must enable it.
        assertTrue(!publish.isEnabled());
        ((EditText) list.findViewById(R.id.et_content)).setText("早起的人精神好");
        assertTrue(publish.isEnabled());
        publish.performClick();
        // The screen finishes once publishing is done, so the posts are read only after that.
        waitFor(activity::isFinishing);

        JSONArray posts = get("/topic/402/contents").getJSONObject("data").getJSONArray("contents");
        assertEquals(1, posts.length());
        assertEquals("早起的人精神好", posts.getJSONObject(0).getString("detail"));
        // A tap on the red button keeps the post with support_status 0.
        assertEquals(0, posts.getJSONObject(0).getInt("support_status"));
    }

    @Test
    public void theSideTakenLastIsTheOneKept() throws Exception {
        signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PKTopicPublishActivity.class)
                .putExtra("place", "pk_topic").putExtra("topic_id", 402)
                .putExtra("support_opinion", "早起").putExtra("against_opinion", "晚睡");
        PKTopicPublishActivity activity = Robolectric.buildActivity(PKTopicPublishActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        // Blue is taken before the server has answered the red vote.
        list.findViewById(R.id.support_button).performClick();
        list.findViewById(R.id.against_button).performClick();
        // Both votes must reach the server, red first and then blue, before the opinion is
        // written.
        waitFor(() -> backend.requests().stream().filter("POST /topic/402/vote"::equals).count() == 2);

        ((EditText) list.findViewById(R.id.et_content)).setText("晚睡的人灵感多");
        activity.findViewById(R.id.topBarRightBtn).performClick();
        waitFor(activity::isFinishing);
        JSONArray posts = get("/topic/402/contents").getJSONObject("data").getJSONArray("contents");
        // Support_status 1 is the blue side, so the vote sent last decides the post's side even
        // though the red vote was still unanswered.
        assertEquals(1, posts.getJSONObject(0).getInt("support_status"));
    }
}
