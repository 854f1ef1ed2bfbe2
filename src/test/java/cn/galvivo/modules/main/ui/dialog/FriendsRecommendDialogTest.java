/*
 * Shows two recommendation popups straight from a RecommendBean parsed from JSON, on a bare
 * Activity, and checks what their clicks do. startServer points every server address at a fresh
 * BackendStandIn and signs the app out. signIn then logs in through that server's phone-code flow,
 * so the dialogs' own requests reach the same server. Effects that travel over the network (a
 * follow, a tap report) are checked by polling the server through await. Started screens are read
 * from the host Activity's shadow.
 */
package cn.galvivo.modules.main.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.activity.ContactsFriendsActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;
import server.PeoplePopupEndpoints;

/**
 * The friends popup on its route: a row's follow icon follows the user (kept by the backend stand-in), and its
 * button, for the address-book kind, opens the address-book friends. The people popup: a tapped person's route
 * opens their page, and the tap is reported to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsRecommendDialogTest {

    /**
     * Created anew in startServer before each test and shut in stopServer after it.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Drops any login left by an earlier test, so signIn starts from a signed-out state.
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        // All four server bases get the same URL. initClient is called only after updateServers,
        // so the Retrofit client is set up with the new addresses and not with those it had
        // before.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        // Grants the contacts and accounts permissions to the application before any dialog is
        // shown, so code that checks them finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Logs in through three steps, in order: it requests a code, exchanges the code the server
     * recorded for this phone for a token, then hands the token to loginByPhoneCode.
     * lastCodeSentTo only has a value once the first request has gone out.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * Polls up to 800 times, sleeping 25 ms and draining the main looper each round, so at most
     * about 20 s of sleep. The drain lets answers posted back to the main thread run. The final
     * assert fails the test if the condition never came true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aRowIsFollowedAndTheButtonOpensTheAddressBookFriends() throws Exception {
        // This phone's account is user 1001, the id the followings check and the report check
        // below expect.
        signIn("13800000001");  // Lan
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A single-row list; userId and idInServer are both 1002, the id the followings check
        // looks for.
        JSONObject mei = new JSONObject().put("userId", 1002).put("idInServer", 1002).put("name", "Mei")
                .put("recommendation", "同城").put("followState", 0);
        // The kind "recommend_users" and info "r1" travel with the list into the dialog. The
        // button label checked below belongs to this kind.
        new FriendsRecommendDialog(from, cn.galvivo.ui.activity.RecommendUserActivity.RecommendBean.fromJson(new JSONObject().put("kind", "recommend_users").put("info", "r1")
                .put("list", new JSONArray().put(mei)).toString(), cn.galvivo.ormlite.model.User.class)).show();  // no control of the app opens it
        shadowOf(Looper.getMainLooper()).idle();
        // show() only takes effect once the looper is idled; after that, ShadowDialog's latest
        // dialog is the one just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FriendsRecommendDialog);
        assertEquals("查看通讯录好友", ((TextView) dialog.findViewById(R.id.tv_button)).getText().toString());
        assertEquals("Mei", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());

        dialog.findViewById(R.id.iv_follow).performClick();
        // The follow is sent over the network, so the test polls user 1001's followings on the
        // server until "1002" appears as a quoted string. A null answer just means not yet.
        await(() -> {
            JSONObject followings = ServerHandler.getJsonWithParams(server.baseUrl() + "/v3/user/1001/followings", null);
            return followings != null && followings.toString().contains("\"1002\"");
        });

        dialog.findViewById(R.id.tv_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The address-book screen is started on the host Activity the dialog was built with, so it
        // is read from that Activity's shadow.
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(ContactsFriendsActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aPersonTappedInThePeoplePopupOpensTheirRouteAndIsReported() throws Exception {
        signIn("13800000001");  // Lan
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // This row carries a route (page "user", data id 1002) in place of the follow fields used
        // above.
        JSONObject mei = new JSONObject().put("userId", 1002).put("idInServer", 1002).put("name", "Mei")
                .put("route", new JSONObject().put("page", "user").put("data", new JSONObject().put("id", 1002)));
        new PeoplesRecommendDialog(from, cn.galvivo.ui.activity.RecommendUserActivity.RecommendBean.fromJson(new JSONObject().put("kind", "maybe_known").put("info", "p7")
                .put("list", new JSONArray().put(mei)).toString(), cn.galvivo.ormlite.model.User.class)).show();  // no control of the app opens it
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PeoplesRecommendDialog);
        androidx.recyclerview.widget.RecyclerView list = dialog.findViewById(R.id.recycler_view);
        // The RecyclerView gets no layout pass on its own here. Measuring it and laying it out at
        // 600 by 600 binds the first row, so getChildAt(0) exists.
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(cn.galvivo.ui.activity.NewUserDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The id is accepted under either extra name: user_id first, then userId, then 0. A
        // missing id therefore fails against 1002.
        assertEquals(1002, opened.getIntExtra("user_id", opened.getIntExtra("userId", 0)));
        // The report is sent in the background; the test waits until exactly one has been
        // recorded.
        await(() -> PeoplePopupEndpoints.of(server).reports().size() == 1);
        String[] report = PeoplePopupEndpoints.of(server).reports().get(0);
        // Each report is a string array of the reporting user's id, the bean's kind and its info;
        // here "1001", "maybe_known" and "p7".
        assertEquals("1001", report[0]);
        assertEquals("maybe_known", report[1]);
        assertEquals("p7", report[2]);
    }
}
