/*
 * Drives the sign-in screens under Robolectric against one backend started for the whole class,
 * with the app's server addresses pointed at it. Each test starts from FreshDatabase.reset and
 * builds each next screen from the Intent the previous screen queued. It waits on network answers
 * with await, which idles the paused main looper. The tests cover the signed-out gate opening the
 * phone screen, the SMS code path, the one-tap screen's fallback, and the password screen's
 * empty-field and wrong-password tips.
 */
package cn.galvivo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.handler.DanmuApi;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.handler.LoginStateHandler;
import cn.galvivo.modules.login_register.ui.activity.OauthLoginActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.login_register.ui.activity.VerifyCodeActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.util.MyPreference;
import cn.galvivo.ui.activity.AsistActivity;
import cn.galvivo.ui.activity.LoginActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * An action that needs a signed-in user (LoginChecker.checkLogin) sends a signed-out user to the
 * phone sign-in screen over the screen they were on, and on by SMS code; the password screen's own checks.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginFlowTest {

    /**
     * Shared by every test in the class, so its recorded requests and sent codes accumulate across
     * tests.
     */
    private static BackendStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendStandIn.start();
        // All four server addresses go to the backend's base URL, and initClient runs only after
        // they are set.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        ActManager.setFromStart(true);  // as after the app's start screen
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshDatabase() throws Exception {
        FreshDatabase.reset();
    }

    @Test
    public void signedOutActionOpensThePhoneScreenAndSigningInByCodeComesBackSignedIn() throws Exception {
        String phone = "13900000131";
        AsistActivity where = Robolectric.buildActivity(AsistActivity.class).setup().get();

        // A signed-out check returns false and queues the phone screen as the next Activity
        // started from the current one.
        assertFalse(LoginChecker.checkLogin());
        Intent opened = shadowOf(where).getNextStartedActivity();
        assertEquals(RegisterAndLoginActivity.class.getName(), opened.getComponent().getClassName());
        RegisterAndLoginActivity entry = Robolectric.buildActivity(RegisterAndLoginActivity.class, opened).setup().get();
        ((CheckBox) entry.findViewById(R.id.cb_agree)).setChecked(true);
        TextView number = entry.findViewById(R.id.phone_num);
        type(number, phone.substring(0, 10));  // one digit short
        // With ten of the eleven digits, next sends no code request, which codeRequests confirms
        // by counting the backend's log.
        entry.findViewById(R.id.next).performClick();
        assertEquals(0, codeRequests());
        type(number, phone.substring(10));
        // The eleventh digit completes the 3-4-4 grouping the field shows: 139, 0000, 0131.
        assertEquals("139 0000 0131", number.getText().toString());
        entry.findViewById(R.id.next).performClick();
        // The code request is asynchronous, and the verify screen is queued only once its answer
        // arrives.
        await(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(VerifyCodeActivity.class.getName(), next.getComponent().getClassName());

        VerifyCodeActivity code = Robolectric.buildActivity(VerifyCodeActivity.class, next).setup().get();
        // Filling in the code the backend sent is enough to submit it; no button is pressed.
        code.codeInput.setText(server.lastCodeSentTo(phone));
        await(code::isFinishing);

        assertTrue(entry.isFinishing());
        assertFalse(where.isFinishing());
        // getNextStartedActivity removes each queued Intent, so this drains them and the
        // assertNull below sees only what the second check starts.
        while (shadowOf(where).getNextStartedActivity() != null) {
            // closing the login screen opens the main screen when none is open
        }
        assertTrue(LoginChecker.checkLogin());  // signed in: the action goes on, no login screen
        assertNull(shadowOf(where).getNextStartedActivity());
        assertTrue(ApiHandler.isLogin());
        assertEquals(ServerHandler.getCurrentLogin(), LoginStateHandler.getLoginState());
        // the row the mine tab shows the signed-in user from
        assertEquals("用户0131", UserDao.getInstance().findByOpenId(DanmuApi.getOpenId(), 1).getName());

    }

    @Test
    public void aPastedNumberOpensTheCodeScreen() throws Exception {
        String phone = "13900000132";
        AsistActivity where = Robolectric.buildActivity(AsistActivity.class).setup().get();

        assertFalse(LoginChecker.checkLogin());
        Intent opened = shadowOf(where).getNextStartedActivity();
        RegisterAndLoginActivity entry = Robolectric.buildActivity(RegisterAndLoginActivity.class, opened).setup().get();
        ((CheckBox) entry.findViewById(R.id.cb_agree)).setChecked(true);
        TextView number = entry.findViewById(R.id.phone_num);
        // setText delivers all eleven digits in one change, unlike type, and the field still
        // formats them as 139 0000 0132.
        number.setText(phone);  // pasted in one go
        assertEquals("139 0000 0132", number.getText().toString());
        entry.findViewById(R.id.next).performClick();
        await(() -> shadowOf(entry).peekNextStartedActivity() != null);
        assertEquals(VerifyCodeActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterThePolicyIsAgreedTheOneTapScreenFallsBackToThePhoneScreen() throws Exception {
        // With the policy already agreed, the gate opens the one-tap screen instead of the phone
        // screen.
        MyPreference.INSTANCE.setIsAgreePolicy(true);
        AsistActivity where = Robolectric.buildActivity(AsistActivity.class).setup().get();

        assertFalse(LoginChecker.checkLogin());
        Intent opened = shadowOf(where).getNextStartedActivity();
        assertEquals(OauthLoginActivity.class.getName(), opened.getComponent().getClassName());
        OauthLoginActivity oneTap = Robolectric.buildActivity(OauthLoginActivity.class, opened).setup().get();
        await(oneTap::isFinishing);  // the one-tap SDK is not available here
        assertEquals(RegisterAndLoginActivity.class.getName(),
                shadowOf(oneTap).getNextStartedActivity().getComponent().getClassName());
        MyPreference.INSTANCE.setIsAgreePolicy(false);
    }

    @Test
    public void loginScreenRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        String phone = "13800000004";  // Hua, whose password is hua888
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The button is pressed first with both fields empty, then with only the number, checking
        // each local tip before any request.
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入手机号", lastToast());
        ((TextView) login.findViewById(R.id.first_edit)).setText(phone);
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入密码", lastToast());

        signIn(login, phone, "wrong-one");
        // The wrong-password answer arrives asynchronously, so the toast is polled rather than
        // read once.
        await(() -> "密码错误，请重新输入".equals(lastToast()));  // the server's tip
        assertFalse(login.isFinishing());
        assertFalse(LoginChecker.isLoggedIn());
    }

    /** Typed key by key, as the screen's formatter expects. */
    private static void type(TextView field, String digits) {
        // append adds one character per call, so the field's text watcher runs once per digit.
        for (char c : digits.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private static int codeRequests() {
        // Counts the entries equal to the code-request line among every request the backend has
        // logged since it started.
        return (int) server.requests().stream().filter("POST /v1/user/phone_verify_code"::equals).count();
    }

    /**
     * Fills both fields and presses the login button; the outcome arrives later, and callers await
     * it.
     */
    private static void signIn(LoginActivity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.first_edit)).setText(phone);
        ((TextView) login.findViewById(R.id.second_edit)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    /**
     * Polls up to 800 times with 25 ms sleeps, about 20 seconds, idling the main looper each round
     * because paused looper mode runs posted work only when idled; it fails if the condition still
     * does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String lastToast() {
        // Reads the text from the custom toast layout's tv_toast view, since the toast shows its
        // own view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }
}
