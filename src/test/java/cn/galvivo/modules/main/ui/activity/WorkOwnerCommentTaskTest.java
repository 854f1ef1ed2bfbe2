package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import api.ApiClient;
import api.ApiService;
import cn.galvivo.R;
import cn.galvivo.consts.Settings;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ui.adapter.VideoPlayCommentOutAdapter;
import cn.galvivo.modules.main.ui.views.TextAndEmojiInputView;
import cn.galvivo.modules.task.model.bean.DailyTaskResponse;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import server.BackendStandIn;

/**
 * The comment task's route opens the work page; a comment sent there by the work's own author
 * (Lan, who owns work 5001) is kept and moves the task: the daily task is done with its coupons,
 * the new-user task counts one.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WorkOwnerCommentTaskTest {

    private BackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        Settings.getInstance().applyDomains(base, "", "", "");
        String phone = "13800000001";
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    @After
    public void stopBackend() {
        ApiHandler.clearLogin();
        backend.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theAuthorsCommentOnTheTaskWorkMovesTheCommentTask() throws Exception {
        ApiService api = ApiClient.getInstance().getApiService();
        DailyTaskResponse.Task commentTask = api.getDailyTasks().execute().body().data.getTasks().get(0);
        assertEquals(0, commentTask.getStatus());

        UnifyJumpHandler.INS.jump(RuntimeEnvironment.getApplication(), commentTask.getRoute(), false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoPlayWithCommentActivity_B page = Robolectric.buildActivity(VideoPlayWithCommentActivity_B.class, intent).setup().get();
        await(() -> page.slide != null);
        page.findViewById(R.id.comment_layout).performClick();
        TextAndEmojiInputView input = page.findViewById(R.id.comment_text_input);
        input.editText.setText("湖边真美");
        input.sendComment();
        VideoPlayCommentOutAdapter comments = (VideoPlayCommentOutAdapter)
                ((RecyclerView) page.findViewById(R.id.play_comment_recycler)).getAdapter();
        await(() -> comments.replyResponse != null && !comments.replyResponse.all_replies.replies.isEmpty()
                && "湖边真美".equals(comments.replyResponse.all_replies.replies.get(0).content));

        DailyTaskResponse daily = api.getDailyTasks().execute().body().data;
        assertEquals(1, daily.getTasks().get(0).getStatus());
        assertEquals(daily.getTasks().get(0).getFood_coupon(), daily.getMy_food_coupon());
        assertEquals(1, api.showNewbieTasks().execute().body().data.getTasks().get(0).getComplete_times());
    }
}
