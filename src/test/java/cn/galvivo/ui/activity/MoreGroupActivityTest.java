/*
 * Signs a user in through the BackendStandIn phone-code flow and opens MoreGroupActivity for user
 * id 1001. Then it checks that the visibility switch is offered and starts at 公開, that a tap turns
 * it to 隐藏, and that a set_visibility request reached the server. Each test gets a cleared login,
 * a fresh server, updated addresses and a rebuilt Retrofit client, in that order, so nothing
 * carries over between tests.
 */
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

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The groups one is in, from the user page's 资料 更多: one's own page offers each group's 公开/隐藏 switch, and a
 * group one hides goes to the server and its switch then shows 隐藏.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreGroupActivityTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        // initClient runs after updateServers, so any address it reads already points at this
        // test's server.
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Signing in needs three server calls in order, each using the previous result: request a
     * code, read back the code the server recorded for that phone, then trade phone and code at
     * verify_phone for a token. The token is then passed to ServerApi.loginByPhoneCode so the
     * app's own login state is set.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * Polls up to 800 times, 25 ms apart (about 20 s), draining the main looper each round; the
     * final assertTrue fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Measures exactly 1080 by 1920 and lays out before each lookup, because holders exist only
     * for rows that have been laid out.
     */
    private static View row(MoreGroupActivity page, int position) {
        RecyclerView list = page.findViewById(R.id.collectRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aGroupHiddenFromOnesPageIsSentAndShowsHidden() throws Exception {
        // The signed-in user has to be the one whose id is passed below, since the test expects
        // the own-page switch that getShowVisibility reports.
        signIn("13800000001");  // Lan
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreGroupActivity.class).putExtra("userId", 1001);
        MoreGroupActivity page = Robolectric.buildActivity(MoreGroupActivity.class, intent).setup().get();
        await(() -> page.getAdapter().getItemCount() > 0);
        assertTrue(page.getAdapter().getShowVisibility());
        TextView toggle = row(page, 0).findViewById(R.id.tvVisible);
        assertEquals("公开", toggle.getText().toString());

        toggle.performClick();
        // The label is polled rather than checked at once, because the change may arrive after a
        // network round-trip.
        await(() -> "隐藏".equals(toggle.getText().toString()));
        // Matches on the path suffix only, so any base URL or prefix before /set_visibility
        // counts.
        assertTrue(server.requests().stream().anyMatch(r -> r.endsWith("/set_visibility")));
    }
}
