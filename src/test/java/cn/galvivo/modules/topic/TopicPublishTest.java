/*
 * Drives the topic publish screen against a local backend started by BackendStandIn and checks two
 * flows. The first flow signs in, types text, publishes, and reads the post back through the
 * topic's contents endpoint and the topic page. The second flow checks a titled post and the
 * 500-character cap. Each test starts a fresh backend in startBackend and stops it in stopBackend,
 * and every network-bound screen is pointed at that backend's base URL. The waitFor helper drives
 * the paused main looper so that network callbacks reach the UI.
 */
package cn.galvivo.modules.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import cn.galvivo.modules.topic.activity.ShowContentDialogActivity;
import cn.galvivo.modules.topic.activity.TopicPublishActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.TopicAllDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import server.BackendStandIn;

/**
 * A post published into a topic on the publish screen (TopicPublishActivity): 发布 stays off until there
 * is text, and the stand-in keeps the post in the topic, whose page the publish dialog then offers.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicPublishTest {

    /**
     * The backend is created anew before each test and stopped after it, so each test starts from
     * the backend's own seed state.
     */
    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        // Every server role, the Retrofit client and ApiUrls get the same base URL, so every
        // request in the test reaches this one backend.
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        // The client is rebuilt after updateServers so that it picks up the new base URL.
        network.RetrofitProvider.INSTANCE.initClient();
        ApiUrls.updateDomains(base, base);
        ActManager.setFromStart(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Signs in by the phone-code flow. It asks for a code, reads back from the backend the code it
     * recorded for the phone, exchanges that code for a token, and logs in with the token. The
     * assertion fails the test if the login yields null.
     */
    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Polls at most 400 times with a 50 ms sleep, about 20 s in all. After each sleep it idles the
     * main looper so that posted callbacks run. The final assert fails the test if the condition
     * never became true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads a topic's posts straight from the backend's contents endpoint, with no query
     * parameters, bypassing the UI.
     */
    private JSONArray posts(int topicId) throws Exception {
        return ServerHandler.getJsonWithParams(backend.baseUrl() + "/topic/" + topicId + "/contents", new HashMap<>())
                .getJSONObject("data").getJSONArray("contents");
    }

    @Test
    public void aPostPublishedFromTheTopicPage() throws Exception {
        signIn("13800000001");
        // no control of the app opens the publish screen: it is opened on the topic's extras
        Intent publishIntent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TopicPublishActivity.class)
                .putExtra("topic_id", 401).putExtra("place", "topic");

        // setup() runs the activity through create, start and resume, so its views exist at once.
        TopicPublishActivity publish = Robolectric.buildActivity(TopicPublishActivity.class, publishIntent).setup().get();
        RecyclerView list = publish.findViewById(R.id.rv_photo);
        // The RecyclerView is measured and laid out by hand so that its rows are bound and the
        // description field inside them can be found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView send = publish.findViewById(R.id.tvPublish);
        // With an empty description the publish button starts disabled. Setting the text is what
        // enables it.
        assertFalse(send.isEnabled());
        ((EditText) list.findViewById(R.id.et_desc)).setText("今晚湖边见");
        assertTrue(send.isEnabled());
        send.performClick();
        // Publishing finishes the activity, so isFinishing marks the end of the round trip.
        waitFor(publish::isFinishing);

        JSONArray posts = posts(401);
        // The first entry in the topic's list is expected to be the post just published.
        assertEquals("今晚湖边见", posts.getJSONObject(0).getString("detail"));
        // The publisher is expected to be the account that signed in above, with server id 1001.
        assertEquals(1001, posts.getJSONObject(0).getJSONObject("publisher").getInt("id"));
        // After the publish, the next activity started is the content dialog. Its route extra is a
        // JSON string that names the page to open.
        Intent dialog = shadowOf(publish).getNextStartedActivity();
        assertEquals(ShowContentDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("topic_content_detail", new JSONObject(dialog.getStringExtra("route")).getString("page"));

        // the topic page, on the find tab's topic route, lists the post
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The topic page is reached through the same jump handler the app uses, from a bare host
        // activity. The started intent is then built into the real activity.
        UnifyJumpHandler.INS.jump(from, new JSONObject("{page:topic_all_detail,data:{topic_id:401}}"), false);
        TopicAllDetailActivity again = Robolectric.buildActivity(TopicAllDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View page = again.getWindow().getDecorView();
        // The post's text is loaded over the network, so the test polls until some TextView in the
        // window shows it.
        waitFor(() -> shows(page, "今晚湖边见"));
    }

    /**
     * Searches depth-first for a TextView whose text equals the given text exactly. It returns
     * true on the first match.
     */
    private static boolean shows(View view, String text) {
        // The search lays out every view it visits, so views loaded since the last pass are
        // measured before they are read.
        page(view);
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void page(View view) {
        // Only a view without a parent, such as the window's decor view, is measured and laid out,
        // at exactly 1080×1920. Child views are laid out by that pass.
        if (view.getParent() == null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
    }

    @Test
    public void aTitledPostNeedsAPhotoAndTextStopsAt500() throws Exception {
        signIn("13800000001");
        // content style 1 (a titled post): text alone leaves 发布 off, as the screen's check holds
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicPublishActivity.class)
                .putExtra("topic_id", 401).putExtra("content_style", 1);
        // Content style 1 shows the title container. With only a description and no photo,
        // publishing stays disabled.
        TopicPublishActivity publish = Robolectric.buildActivity(TopicPublishActivity.class, intent).setup().get();
        RecyclerView list = publish.findViewById(R.id.rv_photo);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_title_container).getVisibility());
        EditText desc = list.findViewById(R.id.et_desc);
        desc.setText("今晚湖边见");
        assertFalse(publish.findViewById(R.id.tvPublish).isEnabled());

        StringBuilder longText = new StringBuilder();
        // 510 characters are set, and the field keeps 500 of them. Idling the main looper then
        // lets the limit's toast be posted.
        for (int i = 0; i < 510; i++) longText.append('舞');
        desc.setText(longText);
        assertEquals(500, desc.getText().length());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("最多只能输入 500 个字符", toastText());
    }

    /**
     * Returns the latest toast's text, or null if no toast was shown. For a toast with no custom
     * view, the shadow's plain text is used.
     */
    private static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        StringBuilder said = new StringBuilder();
        // For a custom toast view, a breadth-first walk joins the text of every TextView in it, in
        // visit order.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(toast.getView());
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof TextView) said.append(((TextView) v).getText());
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return said.toString();
    }
}
