/*
 * Walks through the bonus withdrawal screens under Robolectric, with a fresh BackendStandIn per
 * test and the main looper paused. Each screen is built from the intent the previous one recorded.
 * Dialogs are found through ShadowDialog and confirmed with their confirm button, and waits poll a
 * condition while draining the looper. The first test goes from an account that is not real-named,
 * through ID card, bank holder, bank phone, SMS code and opening bank, to a withdrawal under
 * review. The second checks that a mismatched holder name is refused, and the third binds a card
 * with direct requests and unbinds it through the SMS screen, trying a wrong code first.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.CommonDialog;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The bonus withdrawal: a user not real-named is sent to the ID card page; once real-named the
 * bank card is bound (holder, the bank's phone, its SMS code), the opening bank filled in, and the
 * withdrawal goes for review and the button says so; a card of another holder is refused; unbinding
 * takes the code sent to the card's phone.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WithdrawBonusTest {

    /**
     * Started per test in startServer and stopped in stopServer.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Empties ActManager's activity list so screens from an earlier test are not counted.
        ActManager.INS.getActs().clear();
        // Cleared before the backend starts, so each test runs signed out until it calls signIn.
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        // The sign-in only counts if loginByPhoneCode returns a non-null result.
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Up to 800 rounds of a 25 ms sleep plus a looper drain, then the condition is asserted.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The last dialog shown that is still showing. */
    private static CommonDialog shownDialog() {
        // Goes through every dialog ShadowDialog recorded and keeps the last CommonDialog still
        // showing, so dialogs dismissed in earlier steps are skipped; returns null when none is
        // showing.
        CommonDialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CommonDialog && dialog.isShowing()) shown = (CommonDialog) dialog;
        }
        return shown;
    }

    private static String dialogMessage() {
        CommonDialog dialog = shownDialog();
        // Null when no CommonDialog is showing, which is what the refusal test polls for.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    private static void confirmDialog() {
        CommonDialog dialog = shownDialog();
        // Clicks confirm and then dismisses explicitly, so shownDialog will not return this dialog
        // at the next step; the idle lets work posted by the click run.
        dialog.findViewById(R.id.confirm_button).performClick();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the next screen the given one started, of the given class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent off the queue, so each intent is opened only once; the asserts fail at
        // once if nothing was started or a different screen was.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static WithdrawBonusActivity open() {
        // Built directly from an explicit intent that carries no extras.
        return Robolectric.buildActivity(WithdrawBonusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WithdrawBonusActivity.class)).setup().get();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aRealNamedUserBindsACardAndTheWithdrawalWaitsForReview() throws Exception {
        signIn("13800000001");
        // Credits 35.80 to user 1001 on the backend; later card checks use the same id for the
        // signed-in account.
        server.bonusWithdrawEndpoints.creditBonus(1001, "35.80");  // the cash gifts to Lan earned
        WithdrawBonusActivity page = open();
        // bonusInfo is set when the page's load returns; the fields below are read only after
        // that.
        await(() -> page.bonusInfo != null);
        assertEquals("35.80", text(page, R.id.available_cash));
        // Visible before any card is bound; the test taps it later to start binding.
        assertEquals(View.VISIBLE, page.findViewById(R.id.auth_button).getVisibility());

        // Not real-named: 提现 asks for it and its 实名认证 opens the ID card page.
        page.findViewById(R.id.withdraw_button).performClick();
        // While the account is not real-named, tapping withdraw shows this dialog instead of
        // starting a withdrawal.
        assertEquals("提现需要先完成实名认证，是否前去认证？", dialogMessage());
        confirmDialog();
        // Confirming opened the ID card page from the withdrawal page, so its intent is on page's
        // shadow.
        AuthenticationIDCardActivity idCard = next(page, AuthenticationIDCardActivity.class);
        ((EditText) idCard.findViewById(R.id.real_name)).setText("李兰");
        ((EditText) idCard.findViewById(R.id.id_card)).setText("11010519491231002X");
        idCard.findViewById(R.id.btn_submit).performClick();
        // The page hears the real-name event and reloads.
        await(() -> page.bonusInfo != null && page.bonusInfo.authentication == 2);

        // 绑定银行卡: the holder and the bank's phone.
        page.findViewById(R.id.auth_button).performClick();
        VerifyBankUserActivity holder = next(page, VerifyBankUserActivity.class);
        ((EditText) holder.findViewById(R.id.edittext_name)).setText("李兰");
        ((EditText) holder.findViewById(R.id.edittext_reserved_phone)).setText("13800000001");
        holder.findViewById(R.id.button_verify).performClick();
        // The holder check is a network call; peek waits without consuming the intent, which
        // next() then takes.
        await(() -> shadowOf(holder).peekNextStartedActivity() != null);
        VerifyBankPhoneActivity phone = next(holder, VerifyBankPhoneActivity.class);
        // The phone screen shows the bank name that came out of the holder step.
        assertEquals("中国工商银行", text(phone, R.id.verify_bank_phone_bank_name));
        ((EditText) phone.findViewById(R.id.verify_bank_phone)).setText("13800000001");
        phone.findViewById(R.id.verify_bank_phone_confirm).performClick();
        await(() -> shadowOf(phone).peekNextStartedActivity() != null);
        VerifyBankSMSActivity sms = next(phone, VerifyBankSMSActivity.class);
        // The phone number is shown masked, keeping its first three and last four digits.
        assertEquals("验证码已发送至手机 138****0001", text(sms, R.id.textview_explanation));
        ((EditText) sms.findViewById(R.id.edittext_verification_code)).setText(server.bonusWithdrawEndpoints.lastCodeSentTo("13800000001"));
        sms.findViewById(R.id.button_reverify).performClick();
        // Needs both the card record on the backend and the SMS screen finishing, because the
        // screen closes only after the request has created the card.
        await(() -> server.bonusWithdrawEndpoints.card(1001) != null && sms.isFinishing());
        // The SMS screen returns to the withdrawal page rather than just closing.
        assertEquals(WithdrawBonusActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());

        // Back on the page (a new intent reloads it): the card is there, the opening bank not yet.
        page.onNewIntent(new Intent());
        // The reload replaces bonusInfo; once the card is bound, its id_card field begins with the
        // bank name.
        await(() -> page.bonusInfo != null && page.bonusInfo.id_card.startsWith("中国工商银行"));
        assertEquals("请填写开户行", text(page, R.id.bank_status));
        page.findViewById(R.id.withdraw_button).performClick();
        // A card without an opening bank blocks withdrawal with this dialog, and confirming opens
        // the bank location screen.
        assertEquals("提现需要填写开户行，前去填写开户行？", dialogMessage());
        confirmDialog();
        AddBankLocationActivity location = next(page, AddBankLocationActivity.class);
        ((EditText) location.findViewById(R.id.bank_location_input)).setText("中国工商银行北京海淀支行");
        location.findViewById(R.id.bank_location_save).performClick();
        await(location::isFinishing);
        // Read from the backend's card record rather than the screen, which shows the save reached
        // the server.
        assertEquals("中国工商银行北京海淀支行", server.bonusWithdrawEndpoints.card(1001).get("deposit").getAsString());

        page.onNewIntent(new Intent());
        // Waits on the label because the reload after onNewIntent finishes later.
        await(() -> "已填写".equals(text(page, R.id.bank_status)));
        page.findViewById(R.id.withdraw_button).performClick();
        // With the bank filled in, tapping withdraw shows the transfer notice, and confirming it
        // sends the withdrawal.
        assertEquals("奖金将以银行卡转账的形式，在审核通过后5个工作日内发送给您(5个工作日不包含当日，周末以及法定节假日)", dialogMessage());
        confirmDialog();
        await(() -> "提现审核中".equals(text(page, R.id.withdraw_button)));
        // The button stays disabled while the review is pending.
        assertTrue(!page.findViewById(R.id.withdraw_button).isEnabled());
    }

    @Test
    public void aCardOfAnotherHolderIsRefused() throws Exception {
        signIn("13800000001");
        // Real-names the account with a direct request instead of the ID card screen.
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/live/authenticate_id_card",
                new JSONObject().put("name", "李兰").put("id_card_num", "11010519491231002X"));
        // Opened on its own rather than from the withdrawal page.
        VerifyBankUserActivity holder = Robolectric.buildActivity(VerifyBankUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerifyBankUserActivity.class)).setup().get();
        ((EditText) holder.findViewById(R.id.edittext_name)).setText("王梅");
        ((EditText) holder.findViewById(R.id.edittext_reserved_phone)).setText("13800000002");
        // The holder name differs from the real name posted above, which is the case that must be
        // refused.
        holder.findViewById(R.id.button_verify).performClick();
        // Waits for any dialog to show, then checks its text.
        await(() -> dialogMessage() != null);
        assertEquals("为了资金安全，只能添加当前持卡人的银行卡，如需添加他人的银行卡，请更换实名信息", dialogMessage());
        // Refused, so no next screen was started.
        assertNull(shadowOf(holder).getNextStartedActivity());
    }

    @Test
    public void unbindingTheCardTakesTheCodeSentToItsPhone() throws Exception {
        signIn("13800000001");
        String base = server.baseUrl();
        // Binds a card with direct requests in the same order the screens use: real name, add
        // card, ask for a code, then check the code with type=0.
        ServerHandler.postJsonObject(base + "/v1/live/authenticate_id_card",
                new JSONObject().put("name", "李兰").put("id_card_num", "11010519491231002X"));
        ServerHandler.postJsonObject(base + "/v1/user/add/bank_card", new JSONObject().put("name", "李兰").put("phone", "13800000001"));
        ServerHandler.getJson(base + "/v1/user/phone/check/13800000001", "");
        ServerHandler.getJson(base + "/v1/phone/check/13800000001/" + server.bonusWithdrawEndpoints.lastCodeSentTo("13800000001") + "?type=0", "");
        // The card must exist before the unbind flow starts.
        assertNotNull(server.bonusWithdrawEndpoints.card(1001));

        WithdrawBonusActivity page = open();
        // layout_unbind shows only once a bound card has loaded.
        await(() -> page.bonusInfo != null && page.findViewById(R.id.layout_unbind).isShown());
        page.findViewById(R.id.layout_unbind).performClick();
        assertEquals("确定要解绑银行卡吗", dialogMessage());
        confirmDialog();
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        VerifyBankSMSActivity sms = next(page, VerifyBankSMSActivity.class);
        // A wrong code leaves the code screen open.
        ((EditText) sms.findViewById(R.id.edittext_verification_code)).setText("0000".equals(server.bonusWithdrawEndpoints.lastCodeSentTo("13800000001")) ? "1111" : "0000");
        // Counts the earlier check requests so the wait below can detect the new one.
        long checks = server.requests().stream().filter(r -> r.contains("/v1/phone/check/13800000001/")).count();
        sms.findViewById(R.id.button_reverify).performClick();
        await(() -> server.requests().stream().filter(r -> r.contains("/v1/phone/check/13800000001/")).count() > checks);
        // One more drain so the failed reply is handled before checking that the screen is still
        // open.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!sms.isFinishing());
        ((EditText) sms.findViewById(R.id.edittext_verification_code)).setText(server.bonusWithdrawEndpoints.lastCodeSentTo("13800000001"));
        sms.findViewById(R.id.button_reverify).performClick();
        await(sms::isFinishing);
        // No card left on the backend confirms the unbind.
        assertNull(server.bonusWithdrawEndpoints.card(1001));
    }
}
