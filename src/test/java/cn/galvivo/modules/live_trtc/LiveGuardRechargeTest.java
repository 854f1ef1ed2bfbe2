/*
 * Tests the guard purchase dialog shown by LiveGuardRechargeDialogUtil against an in-process
 * BackendStandIn server. fetch calls GuardRequestManager.fetchGuardList for room 9101 and waits on
 * the paused main looper for the callback, and its result feeds the dialog's show call. The first
 * test gives Lan diamonds through paidOrder and sees the refusal toast when she has too few. It
 * then adds more and checks that the dialog closes, a success toast shows and a fresh fetch lists
 * Lan as guardian. The second checks that tapping another good moves the selection flag inside the
 * goods list held by the response.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.live_trtc.bean.GetGuardListResponse;
import cn.galvivo.modules.live_trtc.presenter.GuardRequestManager;
import cn.galvivo.modules.live_trtc.ui.dialog.LiveGuardRechargeDialogUtil;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The older guard dialog (no file opens it): the room's guard goods come from the stand-in; with too
 * few diamonds the purchase is refused and the dialog stays, with enough it is paid, the dialog
 * closes and the room's guardian list holds the buyer.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveGuardRechargeTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        // The dialog util is a single shared INSTANCE, so its dialog is dismissed here to keep one
        // test's dialog from showing into the next.
        LiveGuardRechargeDialogUtil.INSTANCE.dismissDialog();
        server.stop();
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the string;
     * visibility is not checked, so hidden views count too.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Reads the text from the toast's custom layout at tv_toast, not the toast's plain text; null
     * when no toast was shown, it has no view, or the view lacks that id.
     */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) return null;
        TextView text = toast.getView().findViewById(R.id.tv_toast);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Wraps the asynchronous guard list call: the success lambda stores the response and returns
     * Unit as the Kotlin function type needs, null goes as the third argument, and await fails the
     * test if no response comes.
     */
    private GetGuardListResponse fetch() throws InterruptedException {
        AtomicReference<GetGuardListResponse> got = new AtomicReference<>();
        GuardRequestManager.INSTANCE.fetchGuardList("9101", r -> { got.set(r); return kotlin.Unit.INSTANCE; }, null);
        await(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void tooFewDiamondsAreRefusedThenTheGuardIsBought() throws Exception {
        signIn("13800000001");  // Lan, in Mei's room 9101
        server.videoGiftEndpoints.paidOrder(1001, 20);  // with 20 diamonds she bought
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GetGuardListResponse list = fetch();
        assertEquals("Mei", list.getAnchor_info().getName());
        // Three goods on sale and no guardians yet, so the later guardian count of 1 can only come
        // from this purchase.
        assertEquals(3, list.getGoods_list().size());
        assertEquals(0, (int) list.getGuardian_num());

        LiveGuardRechargeDialogUtil.INSTANCE.show(activity, list, false, "9101", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        // The first good's price and duration labels are in the dialog's tree.
        assertTrue(shows(content, "70钻"));
        assertTrue(shows(content, "7天"));

        content.findViewById(R.id.btn_confirm).performClick();  // the first good, 70 diamonds
        // With 20 diamonds against a 70 diamond price the purchase is refused by toast, and the
        // dialog must stay shown so the user can top up.
        await(() -> "钻石不足，请先充值".equals(toastText()));
        assertTrue(dialog.isShowing());

        // with no cai coins the diamond exchange is refused; 60 diamonds more bought: 80 in all
        JSONObject exchanged = ServerHandler.postJsonObject(server.baseUrl() + "/v1/diamond/2/exchange", new JSONObject().put("place", "live"));
        // The refusal comes back as state 400 in the JSON body, so the balance is still the 20
        // diamonds paid earlier.
        assertEquals(400, exchanged.getInt("state"));
        // 20 + 60 = 80 diamonds, now enough for the 70 diamond good.
        server.videoGiftEndpoints.paidOrder(1001, 60);
        content.findViewById(R.id.btn_confirm).performClick();
        // The same button now buys; the dialog closing marks the finished purchase.
        await(() -> !dialog.isShowing());
        assertEquals("守护开通成功", toastText());

        GetGuardListResponse after = fetch();
        assertEquals(1, (int) after.getGuardian_num());
        assertEquals("Lan", after.getGuardian_list().get(0).getUser_info().getName());
        // The guardian's contribution equals the 70 diamonds paid for the first good.
        assertEquals("70", after.getGuardian_list().get(0).getContrs());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void choosingAnotherGoodLeavesOnlyThatGoodChosen() throws Exception {
        signIn("13800000001");  // Lan, in Mei's room 9101
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GetGuardListResponse list = fetch();
        LiveGuardRechargeDialogUtil.INSTANCE.show(activity, list, false, "9101", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView goods = dialog.findViewById(R.id.rv_guard_rule);
        // Rows bind on a later layout pass, so wait until the second row's holder exists before
        // tapping into it.
        await(() -> goods.findViewHolderForAdapterPosition(1) != null);
        assertTrue(list.getGoods_list().get(0).isSelected());  // the first good starts chosen

        goods.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_guard_rule).performClick();
        // One looper drain runs the click handler, which updates isSelected on the same goods
        // objects that were passed to show.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getGoods_list().get(1).isSelected());
        assertFalse(list.getGoods_list().get(0).isSelected());
    }
}
