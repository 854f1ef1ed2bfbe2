/*
 * Opens the diamond recharge result screen twice under Robolectric, each time with different
 * intent extras, and reads back its title and message TextViews. The first intent sets the success
 * flag and a success message, so the screen should show the paid title with that message. The
 * second intent sets only a failure message and leaves the success flag absent, so the screen
 * should show the failed title with that message.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galvivo.R;

/**
 * The diamond recharge's result screen as its presenter (DiamondRechargeResultPresenter) shows it:
 * paid only when the opener says so; no word at all shows the failure.
 */
@RunWith(RobolectricTestRunner.class)
public class DiamondRechargePayResultActivityTest {

    @Before
    public void fromStart() {
        // Marks the app as already started before each test. The push test clears this same flag
        // to take the cold-start path.
        cn.galvivo.application.ActManager.setFromStart(true);
    }

    private DiamondRechargePayResultActivity open(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in turn, so the intent's
        // extras are already applied when the views are read.
        return Robolectric.buildActivity(DiamondRechargePayResultActivity.class, intent).setup().get();
    }

    private static String text(DiamondRechargePayResultActivity page, int id) {
        // The cast is unchecked, so an id that is not a TextView fails with ClassCastException
        // rather than with an assertion.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aPaidRechargeShowsItsMessage_anUnsaidOneShowsTheFailure() {
        Intent paid = new Intent(RuntimeEnvironment.getApplication(), DiamondRechargePayResultActivity.class)
                .putExtra(DiamondRechargePayResultActivity.successKey(), true)
                .putExtra(DiamondRechargePayResultActivity.successMsgKey(), "已到账60钻石");
        DiamondRechargePayResultActivity page = open(paid);
        assertEquals("支付成功", text(page, R.id.diamond_pay_result_title));
        assertEquals("已到账60钻石", text(page, R.id.diamond_pay_result_msg));

        // No success extra is put here, so the screen reads the flag's default; the failure title
        // must follow from that absence alone.
        Intent unsaid = new Intent(RuntimeEnvironment.getApplication(), DiamondRechargePayResultActivity.class)
                .putExtra(DiamondRechargePayResultActivity.failMsgKey(), "订单未支付");
        page = open(unsaid);
        assertEquals("支付失败", text(page, R.id.diamond_pay_result_title));
        assertEquals("订单未支付", text(page, R.id.diamond_pay_result_msg));
    }
}
