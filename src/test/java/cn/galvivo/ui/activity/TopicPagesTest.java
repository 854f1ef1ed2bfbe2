package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.activity.TopicRankingActivity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2;
import cn.galvivo.modules.main.ui.adapter.TopicRankingAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The topic page and the topic ranking come up on their numbered layouts with what the stand-in
 * holds: the topic's head, and the works most liked first as the ranking's rows.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TopicPagesTest {

    @Before
    public void start() throws Exception {
        BackendStandIn server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);  // the app is running
    }

    @After
    public void stop() {
        // Clears the login after each test, since only one test signs in and the others expect to
        // be signed out.
        ApiHandler.clearLogin();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 20 ms, about 20 seconds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theTopicPageShowsItsHead() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicAllDetailActivity.class).putExtra("topicId", 401);
        TopicAllDetailActivity page = Robolectric.buildActivity(TopicAllDetailActivity.class, intent).setup().get();
        TextView name = page.findViewById(R.id.name_text);
        // The name text changes only once topic 401 has loaded, so the checks below run after
        // that.
        await(() -> "晒晒我的广场舞".contentEquals(name.getText()));
        assertEquals("12人参加讨论", ((TextView) page.findViewById(R.id.participant_count_view)).getText().toString());
        // The loading view is GONE once the head is shown.
        assertEquals(View.GONE, page.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void aFollowedTopicShowsFollowedAgainWhenOpenedLater() throws Exception {
        BackendStandIn server = BackendStandIn.shared();
        String phone = "13900000411";
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicAllDetailActivity.class).putExtra("topicId", 403);
        TopicAllDetailActivity page = Robolectric.buildActivity(TopicAllDetailActivity.class, intent).setup().get();
        TextView follow = page.findViewById(R.id.follow_button);
        // Waits for 关注 first, which means the state has loaded and the topic is not yet followed.
        await(() -> "关注".contentEquals(follow.getText()));
        follow.performClick();
        await(() -> "已关注".contentEquals(follow.getText()));

        // A second page built from the same intent must come up showing 已关注 from its own load.
        TopicAllDetailActivity again = Robolectric.buildActivity(TopicAllDetailActivity.class, intent).setup().get();
        TextView followAgain = again.findViewById(R.id.follow_button);
        await(() -> "已关注".contentEquals(followAgain.getText()));
    }

    @Test
    public void theRankingListsTheWorksAsRows() throws Exception {
        TopicRankingActivity page = Robolectric.buildActivity(TopicRankingActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // The adapter is null until data arrives, hence the null check before the count.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Without a measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null. A 1080 by 1920 size makes at least
        // the first row exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertTrue(first != null && first.itemView.findViewById(R.id.video_box) != null);
    }

    @Test
    public void aRankedWorkWhoseRouteHasNoDataOpensItsCommentsOnTap() throws Exception {
        TopicRankingActivity page = Robolectric.buildActivity(TopicRankingActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ((TopicRankingAdapter) list.getAdapter()).topicList.get(0).getTarget().put("video_route", new JSONObject().put("page", "video"));
        // Tapping the comment media of that row starts VideoPlayWithCommentActivity2.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_media).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPlayWithCommentActivity2.class.getName(), next.getComponent().getClassName());
    }
}
