package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import org.json.JSONObject;

import cn.galvivo.R;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.v4.DataLoader;
import cn.galvivo.ui.view.v4.XBaseView;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** The user and post bar search asks the server (the stand-in here) for the word typed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchResult2ActivityTest {

    private static BackendStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
    }

    /** Retrofit hands answers to the main looper, which each test's Robolectric environment gives. */
    @Before
    public void buildClient() {
        RetrofitProvider.instance.initClient();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void findsAUserAndAPostBarByAWordAndNothingForAnother() throws Exception {
        SearchResult2Activity activity = open("mei");
        XBaseView<User, ?> users = (XBaseView<User, ?>) activity.findViewById(R.id.user_list);
        waitFor(() -> users.getData().size() == 1);
        assertEquals("Mei", users.getData().get(0).getName());

        ((android.view.ViewGroup) activity.findViewById(R.id.tab_box)).getChildAt(1).performClick();
        // With the second tab selected, this search fills post_list.
        search(activity, "lake");
        XBaseView<PostBar, ?> posts = (XBaseView<PostBar, ?>) activity.findViewById(R.id.post_list);
        waitFor(() -> posts.getData().size() == 1);
        assertEquals("Lake photographers", posts.getData().get(0).getName());
        // blank_view is hidden while results exist and shown with promote_search_post_none once a
        // search finds nothing.
        assertEquals(View.GONE, activity.findViewById(R.id.blank_view).getVisibility());

        search(activity, "volcano");
        waitFor(() -> posts.getData().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blank_view).getVisibility());
        assertEquals(activity.getString(R.string.promote_search_post_none),
                ((TextView) activity.findViewById(R.id.blank_info)).getText().toString());
    }

    @Test
    public void moreUsersComePageByPageUntilAPageIsEmpty() throws Exception {
        // Phones 13700000000 to 13700000024 make users 用户0000 to 用户0024, all matching the word
        // 用户00.
        for (int i = 0; i < 25; i++) {
            signIn("1370000" + String.format("%04d", i));
        }
        SearchResult2Activity activity = open("用户00");
        XBaseView<User, ?> users = (XBaseView<User, ?>) activity.findViewById(R.id.user_list);
        // The first page holds 24 of the 25 users.
        waitFor(() -> users.getData().size() == 24);
        // The request log spans the whole class, so search requests are counted from here on
        // rather than from zero.
        int before = searches();

        // The private userAdapter field is read by reflection so the next page can be triggered
        // directly.
        java.lang.reflect.Field field = SearchResult2Activity.class.getDeclaredField("userAdapter");
        field.setAccessible(true);
        DataLoader<?, ?> adapter = (DataLoader<?, ?>) field.get(activity);
        adapter.onLoadMore(false);
        waitFor(() -> searches() == before + 1);
        waitFor(() -> users.getData().size() == 25);
        // The second page holds the one remaining user, appended at index 24.
        assertEquals("用户0024", users.getData().get(24).getName());
        adapter.onLoadMore(false);   // page 3 is empty
        waitFor(() -> searches() == before + 2);
        adapter.onLoadMore(false);   // nothing after an empty page
        // Nothing signals that no request was made, so the test waits a fixed 200 ms, idles the
        // looper, and checks that the count stayed at two more.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 2, searches());
        assertEquals(25, users.getData().size());
    }

    /**
     * A null word leaves the queryString extra out of the intent.
     */
    private static SearchResult2Activity open(String word) {
        Intent intent = new Intent();
        if (word != null) {
            intent.putExtra("queryString", word);
        }
        return Robolectric.buildActivity(SearchResult2Activity.class, intent).setup().get();
    }

    private static void search(SearchResult2Activity activity, String word) {
        ((TextView) activity.findViewById(R.id.search_edit)).setText(word);
        activity.findViewById(R.id.search_button).performClick();
    }

    /**
     * Counts logged requests whose line starts with "POST /search/".
     */
    private static int searches() {
        List<String> requests = server.requests();
        int n = 0;
        for (String r : requests) {
            if (r.startsWith("POST /search/")) n++;
        }
        return n;
    }

    /** A new phone signs in by the SMS code, which makes its user (named 用户 and the phone's last four digits). */
    private static void signIn(String phone) throws Exception {
        post("/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        String once = post("/v1/user/verify_phone", new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)))
                .getJSONObject("data").getString("token");
        // The token returned by verify_phone is sent to phone_login to finish the sign-in.
        post("/v1/user/phone_login", new JSONObject().put("phone", phone).put("token", once));
    }

    /**
     * Posts the JSON body with a new plain OkHttpClient of its own rather than the app's Retrofit
     * client and parses the reply; try-with-resources closes the response.
     */
    private static JSONObject post(String path, JSONObject body) throws Exception {
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.baseUrl() + path)
                .post(okhttp3.RequestBody.create(body.toString(), okhttp3.MediaType.parse("application/json"))).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /**
     * Up to 400 rounds of a 50 ms sleep plus a main-looper idle, about 20 seconds, then an
     * AssertionError.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
