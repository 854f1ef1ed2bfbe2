/*
 * Drives the staff page of group 301 as its owner, opened by calling showActivity on a bare host
 * activity and building the recorded intent. The page's memberList, titleText, actionButton,
 * removeHead and confirmMessageDlg are read directly. The second row's role button first makes
 * that member a 副群主, and the reloaded list then shows 撤销副群主; the menu's 删除群成员 then switches to
 * remove mode, where picking her box and confirming 移除 leaves one member. Rows are reached through
 * row(), which lays the list out before each lookup.
 */
package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.group.activity.GroupManagerSettingListActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * The group staff page, opened by its route: the owner of 湖边广场舞 makes Mei a 副群主 with her row's
 * button (the list comes again with 撤销副群主 on her row), then removes her from the group through the
 * menu's 删除群成员, her select box and 移除.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupStaffSettingTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        ActManager.setFromStart(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 50 ms, about 20 s, idling the main looper each round; the assert
        // fails the test on timeout.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps the row showing the text (the view that takes the click: the text or one of its parents). */
    private static void tapText(Dialog dialog, String text) {
        View v = withText(dialog.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static View withText(View v, String text) {
        // Depth-first search comparing by toString, so the first view in child order whose text
        // equals the given string is returned.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String toastText() {
        // Reads the app's own toast layout, whose text sits in tv_toast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /**
     * Measures and lays out the list at 1080 by 1920 before looking a row up, so the holder for
     * the position is bound even after the data reloads; position 1 is the second member.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theOwnerMakesMeiAnAdminThenRemovesHer() throws Exception {
        signIn("13800000001");  // Lan, 湖边广场舞's owner
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The page has no entry reached by tapping in this test, so it is opened through its
        // static starter and the started intent is captured from the host.
        GroupManagerSettingListActivity.showActivity(host, "301", true, false);  // no control of the app opens it
        Intent opened = shadowOf(host).getNextStartedActivity();
        GroupManagerSettingListActivity page = Robolectric.buildActivity(GroupManagerSettingListActivity.class, opened).setup().get();
        RecyclerView list = page.memberList.getRecyclerView();
        waitFor(() -> page.memberList.getData().size() == 2);
        assertEquals("副群主设置", page.titleText.getText().toString());

        TextView role = row(list, 1).findViewById(R.id.group_staff_role_button);
        assertEquals("设为副群主", role.getText().toString());
        role.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("设置成功", toastText());
        // The row is fetched afresh on each poll, so the check sees the reloaded list's button
        // text.
        waitFor(() -> "撤销副群主".equals(((TextView) row(list, 1).findViewById(R.id.group_staff_role_button)).getText().toString()));

        page.actionButton.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        tapText(menu, "删除群成员");
        shadowOf(Looper.getMainLooper()).idle();
        // Remove mode starts with no selection, and one tapped box turns the header into the
        // count.
        assertEquals("请选择用户", page.removeHead.getText().toString());
        row(list, 1).findViewById(R.id.iv_select).performClick();
        assertEquals("已选择1个用户", page.removeHead.getText().toString());
        page.findViewById(R.id.remove_right).performClick();
        // remove_right only brings up the confirm dialog; the kick happens after its confirm
        // button.
        page.confirmMessageDlg.getConfirmButton().performClick();
        // One member, the owner, remains after the removal.
        waitFor(() -> page.memberList.getData().size() == 1);
        assertEquals("已成功移除", toastText());
    }
}
