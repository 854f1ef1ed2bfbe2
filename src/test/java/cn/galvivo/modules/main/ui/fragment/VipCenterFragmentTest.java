/*
 * Hosts a VipCenterFragment in a plain FragmentActivity, built from a VipTab put together in code.
 * Each tap's result is read as the next activity started through Robolectric's shadow. The
 * signed-in test first signs a phone number in through the app's verify-code flow against a local
 * BackendStandIn. The signed-out test never starts that server.
 */
package cn.galvivo.modules.main.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;

import cn.galvivo.R;
import cn.galvivo.consts.Settings;
import cn.galvivo.modules.main.model.bean.VipCenterInfo;
import cn.galvivo.modules.main.ui.activity.H5Activity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.VipOrderActivity;
import server.BackendStandIn;

/**
 * A VIP tab: its privilege groups and buy button; signed in, the buy button opens the order page for
 * the bottom button's goods and a privilege opens its page with that goods; signed out, both go to
 * sign-in first.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VipCenterFragmentTest {

    /**
     * Stays null in the signed-out test, which is why stopBackend checks before stopping.
     */
    private BackendStandIn backend;

    @After
    public void stopBackend() {
        if (backend != null) backend.stop();
    }

    /**
     * Sign-in takes three steps: ask for a code, verify the phone with the code the server
     * recorded for it, then log in with the token that verification returns. Only the first domain
     * is pointed at the local server.
     */
    private void signIn() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        Settings.getInstance().applyDomains(base, "", "", "");
        String phone = "13800003355";
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * The top and bottom buttons get different buy_vip values, 1 and 2, so the assertions can tell
     * whose goods reached the order intent. One privilege group holds one privilege, whose URL
     * already has a query string.
     */
    private static VipCenterInfo.VipTab tab() {
        VipCenterInfo.VipTab tab = new VipCenterInfo.VipTab();
        tab.vip_top_button = new VipCenterInfo.VipButton();
        tab.vip_top_button.buy_vip = 1;
        tab.vip_bottom_button = new VipCenterInfo.VipButton();
        tab.vip_bottom_button.buy_vip = 2;
        tab.vip_bottom_button.text = "立即开通";
        VipCenterInfo.VipPrivilege hd = new VipCenterInfo.VipPrivilege();
        hd.desc = "高清导出";
        hd.h5_url = "http://127.0.0.1/vip/hd?from=vip";
        VipCenterInfo.VipPrivilegeInfo group = new VipCenterInfo.VipPrivilegeInfo();
        group.title = "制作特权";
        group.list = new ArrayList<>();
        group.list.add(hd);
        tab.privileges = new ArrayList<>();
        tab.privileges.add(group);
        return tab;
    }

    private FragmentActivity show(VipCenterFragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, and the idle runs what its creation posted to
        // the main looper.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A RecyclerView has no child views until it is measured and laid out, so it is sized to an
     * exact 1080×1920. The grid's adapter is then asked directly for the view at position 0
     * instead of laying the GridView out.
     */
    private static View firstPrivilege(VipCenterFragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View group = list.getChildAt(0);
        assertEquals("制作特权", ((TextView) group.findViewById(R.id.title)).getText().toString());
        GridView grid = group.findViewById(R.id.grid_view);
        return grid.getAdapter().getView(0, null, grid);
    }

    @Test
    public void signedInTheBuyButtonOpensTheOrderForTheBottomButtonsGoods() throws Exception {
        signIn();
        VipCenterFragment fragment = VipCenterFragment.newInstance(tab(), "vip_center");
        FragmentActivity activity = show(fragment);
        TextView buy = fragment.getView().findViewById(R.id.tv_button);
        assertEquals("立即开通", buy.getText().toString());
        buy.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipOrderActivity.class.getName(), next.getComponent().getClassName());
        // 2 is the bottom button's buy_vip. The top button's 1 would mean the wrong button's goods
        // were used.
        assertEquals(2, next.getIntExtra("good_id", 0));
        assertEquals("vip_center", next.getStringExtra("place"));

        View privilege = firstPrivilege(fragment);
        assertEquals("高清导出", ((TextView) privilege.findViewById(R.id.tv_desc)).getText().toString());
        privilege.performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        // The tab's buy_vip is added to the privilege URL. The URL already holds "?from=vip", so
        // it is joined with "&", giving "...?from=vip&buy_vip=2".
        assertEquals("http://127.0.0.1/vip/hd?from=vip&buy_vip=2", next.getStringExtra(H5Activity.URL));
    }

    @Test
    public void signedOutTheBuyButtonGoesToSignInFirst() {
        VipCenterFragment fragment = VipCenterFragment.newInstance(tab(), "vip_center");
        FragmentActivity activity = show(fragment);
        fragment.getView().findViewById(R.id.tv_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only checks that the started class name contains "login", and reports the actual name on
        // failure.
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().contains("login"));
    }
}
