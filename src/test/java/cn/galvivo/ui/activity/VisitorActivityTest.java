/*
 * One account opens another user's page twice through UnifyJumpHandler, then the page owner signs
 * in and opens the visitor list through the my_visitor route. A fresh BackendStandIn server runs
 * for each test. The test checks the visitor row's visit-count text, the today and total counters,
 * and that the VIP button starts the VIP center. Every screen is reached by letting the jump
 * handler start it from a bare activity and then building the recorded intent.
 */
package cn.galvivo.ui.activity;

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

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The visitors of one's page (the "my_visitor" jump, the work page's 谁来看过我？): a user who opened
 * one's page shows there, under the day, with how many times they came.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorActivityTest {

    /**
     * Started fresh for each test and stopped after it.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Clearing the login first keeps a signed-in user from an earlier test from acting in this
        // one.
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Requests a code, trades the code the server recorded for a token, and logs in with it; later
     * calls act as this number.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 800 polls, 25 ms apart, idling the main looper each time; the final assert makes a
        // timeout fail.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Activity jump(JSONObject route) throws Exception {
        // The route alone decides which activity starts: its class is loaded by name from the
        // recorded intent and built with that intent; if nothing was started, the intent is null
        // and this throws.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UnifyJumpHandler.INS.jump(from, route, false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View rowOf(RecyclerView list, String name) {
        // Lays out on every call so the method can be polled directly inside await.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            View nameView = list.getChildAt(i).findViewById(R.id.name);
            if (nameView != null && name.equals(((TextView) nameView).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aUserWhoOpenedOnesPageShowsAmongTheVisitors() throws Exception {
        signIn("13800000001");  // Lan opens Mei's page twice
        for (int i = 0; i < 2; i++) {
            // Each loop waits until the page shows the owner's name, so each visit has reached the
            // server before the next one starts.
            Activity page = jump(new JSONObject().put("page", "user").put("data", new JSONObject().put("id", 1002)));
            await(() -> "Mei".equals(text(page.getWindow().getDecorView(), R.id.tv_user_name)));
        }
        // Switches to the page owner, who is the one who may see the visitors.
        signIn("13800000002");

        Activity visitors = jump(new JSONObject().put("page", "my_visitor").put("data", new JSONObject()));
        assertEquals(VisitorActivity.class, visitors.getClass());
        RecyclerView list = visitors.findViewById(R.id.recyclerView);
        await(() -> rowOf(list, "Lan") != null);
        View row = rowOf(list, "Lan");
        // Two openings by one user show as that user's second visit, while the today and total
        // counters both show 1 visitor.
        assertEquals("第2次来访", text(row, R.id.visit_times));
        // Both counters are found by searching inside the list, so they sit among its laid-out
        // children.
        assertEquals("1", text(list, R.id.today_count_text));
        assertEquals("1", text(list, R.id.total_count_text));
        // Mei has no VIP: the VIP button shows, and takes her to the VIP center
        View vip = visitors.findViewById(R.id.vip_button);
        assertEquals(View.VISIBLE, vip.getVisibility());
        vip.performClick();
        // Only the started intent is recorded, so the target screen is checked by class name.
        Intent next = shadowOf(visitors).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(cn.galvivo.modules.vip_center.NewVipCenterActivity.class.getName(), next.getComponent().getClassName());
    }
}
