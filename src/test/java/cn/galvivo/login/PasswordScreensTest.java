/*
 * Tests the password screens the phone sign-in screen leads to, each test against its own fresh
 * backend and empty database. Each next screen is built from the Intent the previous one queued,
 * or opened directly with a phone_number extra by open. While answers arrive, await idles the
 * paused main looper. post calls the backend directly, outside the app, to give a number a sign-in
 * history before the app sees it. The cases are setting a first password by SMS code, signing in
 * by password with a wrong then a right attempt, and changing a password.
 */
package cn.galvivo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.modules.login_register.ui.activity.LoginPasswordActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.login_register.ui.activity.UpdateLoginPasswordActivity;
import cn.galvivo.modules.login_register.ui.activity.SetLoginPasswordActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.LoginActivity;
import server.BackendStandIn;

/** The password screens the phone sign-in screen opens by the code request's answer, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PasswordScreensTest {

    private BackendStandIn backend;

    /**
     * Runs before each test: reset comes first, then a new backend, then the app's four server
     * addresses and its Retrofit client are pointed at that backend's base URL.
     */
    @Before
    public void startBackend() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);
        FreshDatabase.reset();
        backend = BackendStandIn.start();
        network.ServerConfig.INSTANCE.updateServers(backend.baseUrl(), backend.baseUrl(), backend.baseUrl(), backend.baseUrl());
        network.RetrofitProvider.INSTANCE.initClient();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Builds the screen with only the phone_number extra set, skipping the entry screen's routing.
     */
    private static <T extends Activity> T open(Class<T> screen, String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("phone_number", phone);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Reads the inline tip these screens show in tv_tip rather than in a toast.
     */
    private static String tip(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_tip)).getText().toString();
    }

    /**
     * Polls up to 800 times at 25 ms, about 20 seconds, idling the paused main looper each round,
     * and asserts the condition at the end.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sends JSON with a separate OkHttpClient straight to the backend and returns the body text;
     * try-with-resources closes the response.
     */
    private String post(String path, JSONObject body) throws Exception {
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + path)
                .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build()).execute()) {
            return r.body().string();
        }
    }

    /** The phone sign-in screen's 下一步 for this number (agreement ticked): the screen the code request's answer opens. */
    private static Intent nextScreenFor(String phone) throws InterruptedException {
        // Digits go in one append per character, as if typed, and the agreement box is ticked
        // before next is pressed.
        RegisterAndLoginActivity entry = Robolectric.buildActivity(RegisterAndLoginActivity.class).setup().get();
        ((CheckBox) entry.findViewById(R.id.cb_agree)).setChecked(true);
        for (char c : phone.toCharArray()) ((TextView) entry.findViewById(R.id.phone_num)).append(String.valueOf(c));
        entry.findViewById(R.id.next).performClick();
        // Waits for the code request's answer, which decides which screen is queued.
        await(() -> shadowOf(entry).peekNextStartedActivity() != null);
        return shadowOf(entry).getNextStartedActivity();
    }

    @Test
    public void aNumberThatSignedInBeforeSetsItsPasswordWithTheCodeAndSignsInWithIt() throws Exception {
        String phone = "13700000141";
        // Three direct calls: request a code, verify it to get a token under data.token, then sign
        // in with that token.
        post("/v1/user/phone_verify_code", new JSONObject().put("phone", phone));  // the number signed in by its code once, elsewhere
        String once = new JSONObject(post("/v1/user/verify_phone", new JSONObject().put("phone", phone)
                .put("code", backend.lastCodeSentTo(phone)))).getJSONObject("data").getString("token");
        post("/v1/user/phone_login", new JSONObject().put("phone", phone).put("token", once));

        Intent next = nextScreenFor(phone);
        // A number with a past sign-in is routed to the set-password screen.
        assertEquals(SetLoginPasswordActivity.class.getName(), next.getComponent().getClassName());
        SetLoginPasswordActivity set = Robolectric.buildActivity(SetLoginPasswordActivity.class, next).setup().get();
        type(set, R.id.et_code, backend.lastCodeSentTo(phone));
        type(set, R.id.et_password, "secret7");
        // The confirmation differs by one character, so submission is refused with the mismatch
        // tip, which is read straight after the click without waiting.
        type(set, R.id.et_confirm, "secret8");
        set.findViewById(R.id.b_login).performClick();
        assertEquals("两次密码不一致，请检查", tip(set));
        type(set, R.id.et_confirm, "secret7");
        set.findViewById(R.id.b_login).performClick();
        await(set::isFinishing);
        assertTrue(LoginChecker.isLoggedIn());

        // Signs out so the password login below starts signed out.
        ServerHandler.logout2();  // the password set there signs in on the login screen
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.first_edit, phone);
        type(login, R.id.second_edit, "secret7");
        login.findViewById(R.id.login).performClick();
        await(login::isFinishing);
        assertTrue(LoginChecker.isLoggedIn());
    }

    @Test
    public void aSeedUsersNumberOpensThePasswordScreenWhereAWrongPasswordShowsTheTip() throws Exception {
        Intent next = nextScreenFor("13800000004");  // Hua, whose password is hua888
        // A seed user with a password is routed to the password screen instead.
        assertEquals(LoginPasswordActivity.class.getName(), next.getComponent().getClassName());
        LoginPasswordActivity login = Robolectric.buildActivity(LoginPasswordActivity.class, next).setup().get();
        type(login, R.id.et_password, "wrong99");
        login.findViewById(R.id.b_login).performClick();
        // The tip arrives with the server's answer, so the wait is for any tip text.
        await(() -> tip(login).length() > 0);
        assertEquals("密码错误，请重新输入", tip(login));
        assertFalse(login.isFinishing());
        assertFalse(LoginChecker.isLoggedIn());

        // The same screen, still open after the refusal, accepts the right password and finishes.
        type(login, R.id.et_password, "hua888");
        login.findViewById(R.id.b_login).performClick();
        await(login::isFinishing);
        assertTrue(LoginChecker.isLoggedIn());
    }

    @Test
    public void changingThePasswordNeedsTheOldOne() throws Exception {
        String phone = "13800000004";  // Hua, whose password is hua888
        // Signs in first, so the change screen below is used while signed in.
        LoginPasswordActivity login = open(LoginPasswordActivity.class, phone);
        type(login, R.id.et_password, "hua888");
        login.findViewById(R.id.b_login).performClick();
        await(login::isFinishing);

        UpdateLoginPasswordActivity change = open(UpdateLoginPasswordActivity.class, phone);
        type(change, R.id.old_password, "wrong11");
        type(change, R.id.new_password, "secret2");
        type(change, R.id.confirm_password, "secret2");
        change.findViewById(R.id.submit_button).performClick();
        TextView tip = change.findViewById(R.id.tip);
        await(() -> tip.length() > 0);
        assertEquals("原密码错误，请重新输入", tip.getText().toString());
        assertFalse(change.isFinishing());

        // Only the old password is corrected; the new and confirm fields keep their earlier
        // values.
        type(change, R.id.old_password, "hua888");
        change.findViewById(R.id.submit_button).performClick();
        await(change::isFinishing);
    }
}
