/*
 * Checks a post bar's rules against a local server from BackendStandIn. Three tests sign in, build
 * PostMakeRuleActivity in edit mode for bar 7001, fill rule inputs and save. They then check the
 * toast, the result code and the rules the server returns from a name search. A fourth test needs
 * no server: it builds PostRegularActivity from a local PostBar and advances the paused looper's
 * clock to get past the countdown before its action takes effect.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.PostApi;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.PostBar;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A post bar's rules: its creator saves them in PostMakeRuleActivity's edit mode and the server
 * keeps them; another user's save is refused; PostRegularActivity shows the rules it is given.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PostRuleActivityTest {

    /**
     * Started for each test in startServer and stopped in stopServer.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        app.config.ApiUrls.updateDomains(server.baseUrl(), server.baseUrl());
        // PostApi.resetUrls runs after the domains are updated, so the URLs it rebuilds use this
        // server's address.
        PostApi.resetUrls();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theCreatorsRulesAreKept() throws Exception {
        signIn("13800000001");  // Lan, who made the post bar 7001
        PostMakeRuleActivity activity = startEditor();
        ((EditText) activity.findViewById(R.id.rule_one_input)).setText("只发湖景");
        ((EditText) activity.findViewById(R.id.rule_two_input)).setText("注明拍摄地点");
        ((EditText) activity.findViewById(R.id.rule_three_input)).setText("友善交流");
        activity.findViewById(R.id.title_save_button).performClick();
        // The screen finishes once the save reply is handled; the toast and result are read after
        // that.
        await(activity::isFinishing);

        assertEquals("保存成功", toastText());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONArray rules = postBar7001().getJSONArray("rules");
        // All three inputs are stored in order as a JSON array of strings.
        assertEquals("[\"只发湖景\",\"注明拍摄地点\",\"友善交流\"]", rules.toString());
    }

    @Test
    public void aSecondTapOnSaveStillKeepsThreeRules() throws Exception {
        signIn("13800000001");  // Lan, who made the post bar 7001
        PostMakeRuleActivity activity = startEditor();
        ((EditText) activity.findViewById(R.id.rule_one_input)).setText("只发湖景");
        activity.findViewById(R.id.title_save_button).performClick();
        activity.findViewById(R.id.title_save_button).performClick();
        // The two taps must send two edit requests, counted from the server's request log, before
        // the screen is expected to finish.
        await(() -> server.requests().stream().filter(r -> r.endsWith("/post/7001/edit")).count() == 2);
        await(activity::isFinishing);

        // Unfilled inputs are stored as empty strings, so one filled rule still gives three
        // entries: ["只发湖景","",""].
        assertEquals("[\"只发湖景\",\"\",\"\"]", postBar7001().getJSONArray("rules").toString());
    }

    @Test
    public void anotherUsersSaveIsRefused() throws Exception {
        signIn("13800000002");  // Mei
        PostMakeRuleActivity activity = startEditor();
        ((EditText) activity.findViewById(R.id.rule_one_input)).setText("随便发");
        activity.findViewById(R.id.title_save_button).performClick();
        // A refused save still finishes the screen; only the toast differs.
        await(activity::isFinishing);

        assertEquals("保存失败", toastText());
    }

    @Test
    public void theRulesPanelShowsThreeRulesAndFollowsAfterTheCountdown() {
        PostBar bar = new PostBar();
        bar.setIdInServer(7001);
        bar.setRules(new java.util.ArrayList<>(Arrays.asList("只发湖景", "注明拍摄地点", "友善交流")));
        PostRegularActivity activity = Robolectric.buildActivity(PostRegularActivity.class,
                new Intent().putExtra("postBar", bar).putExtra("follow", true)).setup().get();
        assertEquals("友善交流", ((TextView) activity.findViewById(R.id.rule_text_3)).getText().toString());

        TextView action = activity.findViewById(R.id.btn_share_wx);
        action.performClick();  // before the countdown ends a tap does nothing
        assertTrue(!activity.isFinishing());
        // Six seconds of looper time run the countdown's delayed tasks, after which the button
        // text changes and a tap finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals("我要加入", action.getText().toString());
        action.performClick();
        assertTrue(activity.isFinishing());
        // The result intent carries follow=true back to the caller.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("follow", false));
    }

    /**
     * Builds the editor in edit mode for bar 7001 with an empty rules list, without contacting the
     * server.
     */
    private PostMakeRuleActivity startEditor() {
        PostBar bar = new PostBar();
        bar.setIdInServer(7001);
        bar.setRules(new java.util.ArrayList<>());
        return Robolectric.buildActivity(PostMakeRuleActivity.class,
                new Intent().putExtra("editRule", true).putExtra("postBar", bar)).setup().get();
    }

    /**
     * Searches by the bar's name and returns the first hit, taken to be bar 7001.
     */
    private JSONObject postBar7001() throws Exception {
        JSONObject found = ServerHandler.postJsonObject(server.baseUrl() + "/search/post_bar",
                new JSONObject().put("kw", "Lake photographers"));
        return found.getJSONArray("data").getJSONObject(0);
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * Reads the text of the tv_toast view in the latest toast's custom layout; returns null when
     * no toast has been shown.
     */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /**
     * Polls up to 800 times at 25 ms, about 20 s, draining the paused main looper each round, then
     * asserts.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
