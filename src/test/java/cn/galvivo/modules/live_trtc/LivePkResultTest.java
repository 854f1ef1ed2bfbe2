/*
 * Holds two separate tests of a star PK. One builds the PK panel over a hand-made room container
 * with no server, feeds it a finished-PK record, checks the badge colours and title, and advances
 * the looper clock to see the panel hide. The other starts its own BackendStandIn, opens the PK
 * bottom dialog for a presenter, and checks that the stop-match button sends the cancel request.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.galvivo.R;
import cn.galvivo.modules.live_trtc.bean.LivePkInfoResult;
import cn.galvivo.modules.live_trtc.bean.LivePkInfoV2;
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewPkV2;
import cn.galvivo.modules.live_trtc.presenter.PkPresenterV2;
import cn.galvivo.modules.live_trtc.ui.dialog.LivePkBottomDialogUtilV2;
import cn.galvivo.modules.live_trtc.ui.views.LivePKViewStar;
import network.ApiClient;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A star PK that ends: the room's PK panel (LiveModelViewPkV2 over PkPresenterV2, whose finished-PK
 * callback is PkInfoCallback) gives the winner the won badge and the other side the
 * lost one, mirrored by the result code, and hides the panel once the result's show time has passed.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LivePkResultTest {

    /**
     * Kept in a field so release can call onDestroy even when an assertion fails partway through.
     */
    private LiveModelViewPkV2 panel;

    @After
    public void release() {
        if (panel != null) panel.onDestroy();
    }

    /**
     * Assumes the badge is an ImageView whose drawable is a GradientDrawable with a solid colour;
     * any other drawable throws ClassCastException.
     */
    private static int colour(View badge) {
        return ((GradientDrawable) ((android.widget.ImageView) badge).getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void theWinnerGetsTheWonBadgeUntilTheResultTimeEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout room = new FrameLayout(activity);
        LivePKViewStar star = new LivePKViewStar(activity, null);
        // The star view gets id ll_live_pk_star and starts GONE, so seeing it VISIBLE later shows
        // the panel acted on that view.
        star.setId(R.id.ll_live_pk_star);
        star.setVisibility(View.GONE);
        room.addView(star);
        panel = new LiveModelViewPkV2(activity, room, null, false, 1, false, null, null);
        // onCreate comes before updatePkInfo.
        panel.onCreate();

        LivePkInfoResult result = new LivePkInfoResult();
        result.setResult_code(2);  // the left host lost
        // With a show time of 10 and a result_time of 0, advancing the clock by 11 s below goes 1
        // s past the show time.
        result.setShow_view_time(10);
        LivePkInfoV2 pk = new LivePkInfoV2();
        pk.setPk_id(7);
        pk.setPk_type(1);
        pk.setTs(1);
        pk.setResult(true);
        pk.setResult_time(0);
        pk.setPk_result(result);
        panel.updatePkInfo(pk);
        // idle runs the queued UI updates without moving the clock, so the panel is checked before
        // any timed hide.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, star.getVisibility());
        assertEquals(View.VISIBLE, star.leftBadge.getVisibility());
        assertEquals(View.VISIBLE, star.rightBadge.getVisibility());
        // Result code 2 puts the lost colour on the left badge and the won colour on the right.
        assertEquals(0xFF9E9E9E, colour(star.leftBadge));   // live_pk_star_badge_fail
        assertEquals(0xFFFFC107, colour(star.rightBadge));  // live_pk_star_badge_won
        // result_time 0 is expected to read as "00:00".
        assertEquals("00:00", star.titleText.getText().toString());

        // 11 s is more than the 10 s show time, so the star view must be GONE by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, star.getVisibility());
    }

    @Test
    public void theStopMatchButtonCancelsTheMatch() throws Exception {
        // This test starts its own server, and finally stops it even when the test fails.
        BackendStandIn server = BackendStandIn.start();
        try {
            ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
            ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            PkPresenterV2 presenter = new PkPresenterV2(activity, 1002, 9101, true, true, null);
            presenter.onCreate();
            LivePkBottomDialogUtilV2.INSTANCE.showPkDialog(activity, presenter);
            // The button is clicked by id on the newest dialog, which is the one showPkDialog just
            // opened.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_stop_match).performClick();
            // Polls for up to 200 × 25 ms, so 5 s of real time, running due main-looper tasks each
            // round.
            for (int i = 0; i < 200 && !server.requests().contains("GET /live/pk/cancel"); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(server.requests().contains("GET /live/pk/cancel"));
            // Closes the dialog through the utility singleton that opened it.
            LivePkBottomDialogUtilV2.INSTANCE.dismissDialog();
        } finally {
            server.stop();
        }
    }
}
