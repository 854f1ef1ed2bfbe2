/*
 * Hosts NewUserDynamicFragment for a given user id in a bare FragmentActivity against a local
 * BackendStandIn server, with login cleared before and after each test. One test waits for the
 * user's two works and reads each row's subtitle to check their order, scrolling so the second row
 * is bound. Another signs a new user in and expects the empty view and no rows. The last calls
 * loadMore with the oldest seq and expects a no-more-data toast, with the list keeping its two
 * rows.
 */
package cn.galvivo.modules.main.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
 * The user page's 动态 tab lists the works the backend stand-in holds for the user, newest first; a
 * user with none shows the empty view in place of the list, and scrolling to the end of a list with
 * no further page says so.
 */
@RunWith(RobolectricTestRunner.class)
public class NewUserDynamicFragmentTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        ApiHandler.clearLogin();
        server.stop();
    }

    /**
     * Polls up to 800 times at 25 ms (about 20 s), idling the main looper between polls; the final
     * assert fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * commitNow attaches the fragment so its view is ready when returned; the host activity is not
     * kept.
     */
    private static View open(int userId) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewUserDynamicFragment tab = NewUserDynamicFragment.newInstance(userId);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab.getView();
    }

    /**
     * Reads the subtitle of the row laid out at an adapter position. findViewByPosition gives null
     * for positions without a laid-out view, so callers wait until one exists.
     */
    private static String rowName(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.tcard_subtitle)).getText().toString();
    }

    @Test
    public void listsTheUsersWorksNewestFirst() throws Exception {
        View page = open(1001);  // Lan: works 5001 and 5003
        RecyclerView list = page.findViewById(R.id.rothson_list);
        await(() -> list.getAdapter().getItemCount() == 2);
        // The item count comes from the data, while rows are bound later, so a second wait checks
        // that the first row has text.
        await(() -> list.getChildCount() > 0 && rowName(list, 0).length() > 0);
        assertTrue(rowName(list, 0), rowName(list, 0).startsWith("Morning exercise"));
        // Only the first rows may be laid out, so the list scrolls until position 1 is bound
        // before reading it.
        list.scrollToPosition(1);
        await(() -> list.getLayoutManager().findViewByPosition(1) != null && rowName(list, 1).length() > 0);
        assertTrue(rowName(list, 1), rowName(list, 1).startsWith("Spring at the lake"));
        // The loading/empty view stays hidden while the list has works.
        assertEquals(View.GONE, page.findViewById(R.id.clNewDynamicLoading).getVisibility());
    }

    @Test
    public void aUserWithNoWorksShowsTheEmptyView() throws Exception {
        // Signing in makes the new user the current user, whose id the page is then opened with.
        signIn("13900000207");  // a new user, with no works
        View page = open(ServerHandler.getCurrentUserId());
        await(() -> page.findViewById(R.id.clNewDynamicLoading).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rothson_list)).getAdapter().getItemCount());
    }

    @Test
    public void noFurtherPageSaysSoAndKeepsTheList() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewUserDynamicFragment tab = NewUserDynamicFragment.newInstance(1001);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = tab.getView().findViewById(R.id.rothson_list);
        await(() -> list.getAdapter().getItemCount() == 2);
        // Asks directly for works older than the last row instead of scrolling to the end; nothing
        // older exists, so the fragment should show its no-more-data toast.
        tab.loadMore("5001");  // the seq of the last row: nothing older
        // The app's toast uses its own view, so the text is read from its tv_toast TextView.
        await(() -> ShadowToast.getLatestToast() != null
                && "已经没有更多数据啦~".equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString()));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Requests a code, reads the one the server recorded for this phone, verifies it for a token
     * and logs in with that token.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }
}
