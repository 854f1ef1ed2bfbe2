/*
 * Drives VideoPlayWithCommentActivity_B as opened by UnifyJumpHandler.jumpToVideo, against the
 * shared BackendStandIn server. Each test resets the server addresses and API domain setting and
 * clears the login afterwards. The tests use different phones and works. open checks that the jump
 * targets this activity, builds it and waits for its work. The first test likes and comments, then
 * reopens the work to see both read back. The second taps like while signed out, follows the
 * sign-in screen's extras and posts the follow-up event itself. The third sends a gift with no
 * diamonds, confirms the prompt and taps the first recharge item until the payment failure toast
 * appears.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.bean.eventbus.LoginSuccessNextAction;
import cn.galvivo.consts.Settings;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog;
import cn.galvivo.modules.main.ui.views.TextAndEmojiInputView;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.adapter.VideoPlayCommentOutAdapter;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The newer video page (VideoPlayWithCommentActivity_B) as a jump to a work opens it: liking and
 * commenting reach the stand-in and show; a gift the user's diamonds do not cover leads to the
 * diamond recharge page, whose order stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoPlayWithCommentBTest {

    private BackendStandIn server;

    @Before
    public void start() throws Exception {
        server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        // The app's setting for the API domain, which also moves the order URLs (ApiUrls).
        Settings.getInstance().applyDomains(server.baseUrl(), "", "", "");
    }

    @After
    public void stop() {
        // Clearing the login here is what lets the signed-out test start without a user.
        ApiHandler.clearLogin();
    }

    private void signIn(String phone) throws Exception {
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * Up to 1000 rounds of a 20 ms sleep plus a drain of the main looper's due tasks, for about 20
     * s.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens work id the way the app's jump to a work does, and waits until the page has it. */
    private VideoPlayWithCommentActivity_B open(int id) throws InterruptedException {
        UnifyJumpHandler.INS.jumpToVideo(RuntimeEnvironment.getApplication(), "test", id, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails if the jump started some other video page.
        assertEquals(VideoPlayWithCommentActivity_B.class.getName(), intent.getComponent().getClassName());
        VideoPlayWithCommentActivity_B page = Robolectric.buildActivity(VideoPlayWithCommentActivity_B.class, intent).setup().get();
        await(() -> page.slide != null);
        return page;
    }

    @Test
    public void aWorkOpensFromTheJump_likeAndCommentReachTheStandInAndShow() throws Exception {
        signIn("13800000011");
        VideoPlayWithCommentActivity_B page = open(5001);
        // The count before the tap; afterwards both the data and the label must show exactly one
        // more.
        int likes = page.slide.getLikeCount();

        page.findViewById(R.id.like_layout).performClick();
        await(() -> page.slide.getLiked());
        assertEquals(likes + 1, (int) page.slide.getLikeCount());
        assertEquals(String.valueOf(likes + 1), ((android.widget.TextView) page.findViewById(R.id.like_text_button_view)).getText().toString());

        page.findViewById(R.id.comment_layout).performClick();
        TextAndEmojiInputView input = page.findViewById(R.id.comment_text_input);
        input.editText.setText("晚霞真美");
        // sendComment is called directly on the input view after the text is set.
        input.sendComment();
        RecyclerView list = page.findViewById(R.id.play_comment_recycler);
        VideoPlayCommentOutAdapter adapter = (VideoPlayCommentOutAdapter) list.getAdapter();
        // The newest reply sits at index 0 of all_replies once the adapter's replyResponse is
        // reloaded.
        await(() -> adapter.replyResponse != null && !adapter.replyResponse.all_replies.replies.isEmpty()
                && "晚霞真美".equals(adapter.replyResponse.all_replies.replies.get(0).content));

        // Opened again, the page reads both back from the stand-in.
        VideoPlayWithCommentActivity_B again = open(5001);
        assertTrue(again.slide.getLiked());
        VideoPlayCommentOutAdapter againComments = (VideoPlayCommentOutAdapter)
                ((RecyclerView) again.findViewById(R.id.play_comment_recycler)).getAdapter();
        await(() -> againComments.replyResponse != null
                && "晚霞真美".equals(againComments.replyResponse.all_replies.replies.get(0).content));
    }

    @Test
    public void aLikeTappedSignedOut_isMadeAfterTheSignIn() throws Exception {
        // No sign-in happens here, so the like tap must send the user to the sign-in screen.
        VideoPlayWithCommentActivity_B page = open(5002);
        page.findViewById(R.id.like_layout).performClick();
        // That screen is started with the page and action to resume, as LASTPAGE and ACTION
        // extras.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterAndLoginActivity.class.getName(), login.getComponent().getClassName());

        // The sign-in screen, once signed in, hands back the page and action it was opened with.
        signIn("13800000013");
        // The sign-in screen itself is never built, so the event it would send is posted here with
        // its extras, and the page then makes the like.
        EventBus.getDefault().post(new LoginSuccessNextAction("",
                login.getStringExtra(RegisterAndLoginActivity.LASTPAGE), login.getStringExtra(RegisterAndLoginActivity.ACTION)));
        await(() -> page.slide.getLiked());
    }

    @Test
    public void aGiftTheDiamondsDoNotCoverLeadsToTheRechargePage_whoseOrderStaysUnpaid() throws Exception {
        signIn("13800000012");
        VideoPlayWithCommentActivity_B page = open(5003);

        page.findViewById(R.id.send_gift_layout).performClick();
        VideoSendGiftDialog gifts = (VideoSendGiftDialog) ShadowDialog.getLatestDialog();
        // The dialog loads its gift list asynchronously; dialogReady and giftInfos together mark
        // it usable.
        await(() -> gifts.giftInfos != null && gifts.dialogReady);
        // The new user has no diamonds, so any priced gift cannot be covered.
        assertEquals("0", gifts.diamondCountText.getText().toString());
        // Selects position 1, with id 1, in the first grid page of gifts.
        gifts.pageGrids.get(0).performItemClick(null, 1, 1);
        gifts.sendButton.performClick();
        // Sending without enough diamonds shows a CommonDialog, and confirming it starts the
        // recharge page.
        await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        ((CommonDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();

        Intent recharge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(recharge);
        assertEquals(DiamondGoodsActivity.class.getName(), recharge.getComponent().getClassName());
        DiamondGoodsActivity goods = Robolectric.buildActivity(DiamondGoodsActivity.class, recharge).setup().get();
        RecyclerView list = goods.findViewById(R.id.diamond_goods_list);
        // Items load asynchronously. The list is then laid out at a fixed size so child 0 exists
        // to be tapped.
        await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View first = list.getChildAt(0).findViewById(R.id.limit_click_view);
        first.performClick();
        // The toast's custom view carries the payment failure text, and the recharge order is left
        // unpaid.
        await(() -> ShadowToast.getLatestToast() != null && "支付失败".equals(((android.widget.TextView)
                ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString()));
    }
}
