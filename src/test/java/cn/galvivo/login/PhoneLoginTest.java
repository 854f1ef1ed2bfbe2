/*
 * Tests the SMS code screen against a fresh backend per test. The screen is opened with codesend
 * set so it sends the first code itself, and the code the backend recorded is typed in. The checks
 * are the history list of past sign-ins and the refusal of a wrong code. While answers arrive,
 * await idles the paused main looper.
 */
package cn.galvivo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import cn.galvivo.R;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.modules.login_register.ui.activity.HistoryLoginActivity;
import cn.galvivo.modules.login_register.ui.activity.VerifyCodeActivity;
import server.BackendStandIn;

/** The SMS code screen: a wrong code is refused, the screen stays open and the user stays signed out. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhoneLoginTest {

    private BackendStandIn backend;

    /**
     * The client is rebuilt after all four server addresses point at the new backend.
     */
    @Before
    public void startBackend() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);  // the app was started from its launcher screen
        FreshDatabase.reset();
        backend = BackendStandIn.start();
        network.ServerConfig.INSTANCE.updateServers(backend.baseUrl(), backend.baseUrl(), backend.baseUrl(), backend.baseUrl());
        network.RetrofitProvider.INSTANCE.initClient();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The code screen for this number, asked to send the first SMS itself. */
    private VerifyCodeActivity open(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyCodeActivity.class);
        intent.putExtra(VerifyCodeActivity.PHONENUM, phone);
        intent.putExtra("codesend", true);
        return Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
    }

    /**
     * Up to 800 tries 25 ms apart, about 20 seconds, idling the main looper between them.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns null before any toast has been shown, so await can poll it from the start.
     */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    public void theNextSignInOnThisDeviceListsTheAccountSignedIn() throws Exception {
        VerifyCodeActivity screen = open("13800004321");
        // The send is asynchronous, and the code exists only once the backend has recorded it.
        await(() -> backend.lastCodeSentTo("13800004321") != null);
        screen.codeInput.setText(backend.lastCodeSentTo("13800004321"));
        await(screen::isFinishing);

        HistoryLoginActivity history = Robolectric.buildActivity(HistoryLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistoryLoginActivity.class)).setup().get();
        RecyclerView rows = history.findViewById(R.id.rcv_contents);
        // Waits until the adapter is set and holds exactly the one account just signed in.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // The RecyclerView creates row views only in layout, so it is laid out at 1080 x 1920
        // before child 0 is read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("用户4321", ((TextView) rows.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        // The number is masked to its first three and last four digits, so 13800004321 shows as
        // 138****4321, and the name takes the same last four.
        assertEquals("138****4321", ((TextView) rows.getChildAt(0).findViewById(R.id.tvPhone)).getText().toString());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        VerifyCodeActivity screen = open("13800005678");
        await(() -> backend.lastCodeSentTo("13800005678") != null);
        // Picks 1111 unless that is the real code, then 2222, so the entry always differs from it.
        String wrong = backend.lastCodeSentTo("13800005678").equals("1111") ? "2222" : "1111";

        screen.codeInput.setText(wrong);
        await(() -> "验证码错误".equals(lastToast()));
        assertFalse(screen.isFinishing());
        assertFalse(LoginChecker.isLoggedIn());
    }
}
