/*
 * Tests the edit mode of the favourite-creations screen against a local backend. Each test signs
 * in, collects three creations straight through the backend, opens the screen and switches to edit
 * mode. It then picks or unpicks rows and taps cancel-collection. Because 1101, 1201 and 1102 are
 * collected in that order, the rows run 1102, 1201, 1101. Each outcome is checked twice: on the
 * adapter's data count and on the backend's collection list. The cases covered are a single pick,
 * select-all minus some unpicked rows, a pick after such a cancel, and picks dropped when edit
 * mode is left and entered again.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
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
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * My favourite creations (MyFavoriteCreateActivity) list what one collected, newest first; in edit
 * mode the picked ones, or all but the ones unpicked after 全选, are cancelled on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFavoriteCreateTest {

    /**
     * A new backend for each test, created in startServer and stopped in stopServer.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Clears any sign-in from an earlier test before this one signs in with the same phone
        // number.
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        // All four addresses point at the local backend, and the client is rebuilt after that.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Gets a code from the backend, reads it back through lastCodeSentTo, verifies it for a token,
     * and signs in with the token.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * Collects one creation, sending its id as a string. It goes through the signed-in session, so
     * it must come after signIn.
     */
    private void collect(int demoId) throws Exception {
        ServerHandler.postJsonObject(server.baseUrl() + "/creation/collection/collect", new JSONObject().put("demo_id", String.valueOf(demoId)));
    }

    /**
     * Reads the first page of up to 10 collections from the backend, which is enough for the three
     * used here.
     */
    private JSONArray kept() throws Exception {
        return ServerHandler.getJsonWithParams(server.baseUrl() + "/creation/collection/list?page=0&count=10", null)
                .getJSONObject("data").getJSONArray("collections");
    }

    /**
     * Polls up to 800 times, 25 ms apart, idling the main looper each round; the final assert
     * fails the test on a timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The creations listed (the adapter also counts its load-more footer). */
    private static int shown(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /**
     * Forces a 1080 by 4000 measure and layout so every row is attached before findViewByPosition
     * looks it up. It is called again before each click because a cancel changes the rows.
     */
    private static View row(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(index);
    }

    /**
     * The order of the collect calls sets the row order. Edit is pressed only after all three rows
     * are shown.
     */
    private MyFavoriteCreateActivity openWithThree() throws Exception {
        signIn("13800000001");
        collect(1101);
        collect(1201);
        collect(1102);
        MyFavoriteCreateActivity screen = Robolectric.buildActivity(MyFavoriteCreateActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        await(() -> shown(list) == 3);
        screen.findViewById(R.id.topBarRightBtn).performClick();  // 编辑
        return screen;
    }

    @Test
    public void aPickedCreationIsCancelled() throws Exception {
        MyFavoriteCreateActivity screen = openWithThree();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        row(list, 0).performClick();  // the newest, 时光 (1102)
        // Cancels only the one picked row.
        screen.findViewById(R.id.cancelCollection).performClick();
        // Two remain, 1201 then 1101, both on screen and on the backend.
        await(() -> shown(list) == 2);
        JSONArray kept = kept();
        assertEquals(2, kept.length());
        assertEquals(1201, kept.getJSONObject(0).getInt("id"));
        assertEquals(1101, kept.getJSONObject(1).getInt("id"));
    }

    @Test
    public void selectAllCancelsAllButTheOnesUnpicked() throws Exception {
        MyFavoriteCreateActivity screen = openWithThree();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // 全选 picks every row; the click below then unpicks row 1, so the cancel removes 1102 and
        // 1101.
        screen.findViewById(R.id.tvSelectAll).performClick();
        row(list, 1).performClick();  // unpicks 团圆 (1201)
        screen.findViewById(R.id.cancelCollection).performClick();
        await(() -> shown(list) == 1);
        JSONArray kept = kept();
        assertEquals(1, kept.length());
        // Only 1201, the unpicked row, stays collected.
        assertEquals(1201, kept.getJSONObject(0).getInt("id"));
    }

    @Test
    public void aPickAfterCancellingAllButSomeCancelsOnlyIt() throws Exception {
        MyFavoriteCreateActivity screen = openWithThree();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        screen.findViewById(R.id.tvSelectAll).performClick();
        row(list, 1).performClick();  // unpicks 团圆 (1201)
        row(list, 2).performClick();  // unpicks 1101
        // The cancel removes only 1102, leaving 1201 at row 0 and 1101 at row 1.
        screen.findViewById(R.id.cancelCollection).performClick();
        await(() -> shown(list) == 2);
        row(list, 0).performClick();  // picks 团圆 (1201)
        // If the earlier select-all still applied, this cancel would also take 1101. The test
        // expects only 1201 to go.
        screen.findViewById(R.id.cancelCollection).performClick();
        await(() -> shown(list) == 1);
        assertEquals(1101, kept().getJSONObject(0).getInt("id"));
    }

    @Test
    public void aPickLeftBeforeEditingAgainStaysCollected() throws Exception {
        MyFavoriteCreateActivity screen = openWithThree();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        row(list, 0).performClick();  // picks 时光 (1102)
        screen.findViewById(R.id.topBarRightBtn).performClick();  // 完成
        screen.findViewById(R.id.topBarRightBtn).performClick();  // 编辑: none picked
        row(list, 1).performClick();  // picks 团圆 (1201)
        screen.findViewById(R.id.cancelCollection).performClick();
        await(() -> shown(list) == 2);
        // The pick made before 完成 is dropped, so only 1201 is cancelled, and 1102 leads the two
        // that remain.
        assertEquals(1102, kept().getJSONObject(0).getInt("id"));
    }
}
