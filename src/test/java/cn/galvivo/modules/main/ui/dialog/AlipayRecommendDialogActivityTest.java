/*
 * Launches the Alipay recommendation dialog the way the app does and checks it end to end. The
 * test calls showActivity with a JSON payload and takes the intent it started from the
 * application's shadow. It builds the activity from that intent, then checks the two bound texts
 * and both controls.
 */
package cn.galvivo.modules.main.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;

/**
 * The Alipay recommendation dialog: it shows the server's title and amount; 继续 follows the
 * server's continue route (here the VIP center), the close mark closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayRecommendDialogActivityTest {

    @Test
    public void showsTheOfferAndContinuesAlongItsRoute() throws Exception {
        ActManager.setFromStart(true);
        Application app = RuntimeEnvironment.getApplication();
        AlipayRecommendDialogActivity.showActivity(app, new JSONObject().put("title", "支付宝红包")
                .put("money", "5").put("money_desc", "元")
                .put("continue_route", new JSONObject().put("page", "member_center")));
        // showActivity only starts an intent and does not create the activity. The test takes that
        // intent from the application's shadow and builds the activity from it, so onCreate sees
        // whatever extras showActivity put on it.
        Intent started = shadowOf(app).getNextStartedActivity();
        AlipayRecommendDialogActivity dialog = Robolectric.buildActivity(AlipayRecommendDialogActivity.class, started).setup().get();
        assertEquals("支付宝红包", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // money and money_desc are joined with no separator: "5" followed by "元" gives "5元".
        assertEquals("5元", ((TextView) dialog.findViewById(R.id.tv_money)).getText().toString());

        dialog.findViewById(R.id.iv_continue).performClick();
        Intent next = shadowOf(dialog).getNextStartedActivity();
        // The continue_route page "member_center" must resolve to NewVipCenterActivity, started
        // from the dialog's own context.
        assertEquals(NewVipCenterActivity.class.getName(), next.getComponent().getClassName());

        // The close control is looked up by its raw numeric id; clicking it must leave the
        // activity finishing.
        dialog.findViewById(2131364156).performClick();
        assertTrue(dialog.isFinishing());
    }
}
