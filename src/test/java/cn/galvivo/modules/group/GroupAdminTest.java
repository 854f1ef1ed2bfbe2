/*
 * Follows the owner of group 301 through the manager flow: the admin page lists candidate members,
 * one is selected and confirmed, and afterwards the kick-member page labels that member 管理员. Both
 * pages are built straight from an intent carrying a groupId extra. Their RecyclerViews are
 * measured and laid out by hand, so view holders exist for the test to read and click. Each test
 * starts its own backend and signs in by phone code before building any page.
 */
package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.group.activity.GroupAdminManagerActivity;
import cn.galvivo.modules.group.activity.GroupKickMemberActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * A group's owner makes a member a manager from the admin page; the member then shows as 管理员 among
 * those the owner may remove.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAdminTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        // Every server slot points at this test's backend before the client is built.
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

    /**
     * Up to 400 polls of 50 ms each, idling the main looper each time; fails after about 20 s.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Both pages read the group from the "groupId" extra, and group 301 is fixed for every test
     * here.
     */
    private static Intent forGroup(Class<?> page) {
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("groupId", "301");
    }

    /**
     * Opens the admin page, waits until exactly one candidate is listed, checks that row's name,
     * selects it and confirms. It returns without waiting, so the caller decides what the confirm
     * should lead to.
     */
    private static GroupAdminManagerActivity pickFirstMember() throws InterruptedException {
        GroupAdminManagerActivity admin = Robolectric.buildActivity(GroupAdminManagerActivity.class, forGroup(GroupAdminManagerActivity.class)).setup().get();
        RecyclerView list = admin.findViewById(R.id.rcv_member_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list at 1080×1920 binds its rows, so
        // findViewHolderForAdapterPosition(0) returns a holder instead of null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Mei", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cl_item).performClick();
        TextView confirm = admin.findViewById(R.id.tv_confirm);
        // Once the row is selected, the confirm button's label reads 确定(1/3).
        assertEquals("确定(1/3)", confirm.getText().toString());
        confirm.performClick();
        return admin;
    }

    @Test
    public void theOwnerMakesAMemberAManager() throws Exception {
        signIn("13800000001");  // Lan, 湖边广场舞's owner
        GroupAdminManagerActivity admin = pickFirstMember();
        waitFor(admin::isFinishing);
        // The admin page finishes with RESULT_OK once the confirm has gone through.
        assertEquals(Activity.RESULT_OK, shadowOf(admin).getResultCode());

        // The kick page is built fresh from its own intent, so its list comes from the backend
        // after the change and must show the promoted member with the 管理员 tag.
        GroupKickMemberActivity kick = Robolectric.buildActivity(GroupKickMemberActivity.class, forGroup(GroupKickMemberActivity.class)).setup().get();
        RecyclerView list = kick.findViewById(R.id.rcv_member_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("管理员", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_sign)).getText().toString());
    }
}
