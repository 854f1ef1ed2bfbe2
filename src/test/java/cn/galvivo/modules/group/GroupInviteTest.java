/*
 * Exercises the name search on the invite page of group 303. Text is typed into search_text, a
 * click on cancel_btn runs the search, the results fill rcv_member, and a row's tv_recall sends
 * the invite. Set-up only starts the backend and repoints the servers and client. The first test
 * signs in by itself, while the second searches without signing in. waitFor polls every 50 ms up
 * to 400 times, about 20 seconds.
 */
package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import cn.galvivo.modules.group.activity.GroupClassInviteActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * A member invites a user found by name from the group's invite page; the user is then in the group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteTest {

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
    public void stopBackend() throws InterruptedException {
        // Searches still under way land here, not in the next test class's set-up.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aMemberInvitesAUserFoundByName() throws Exception {
        String base = backend.baseUrl();
        String phone = "13800000001";  // Lan, in 老年摄影俱乐部 alone
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupClassInviteActivity.class).putExtra("group_id", "303");
        GroupClassInviteActivity invite = Robolectric.buildActivity(GroupClassInviteActivity.class, intent).setup().get();
        ((TextView) invite.findViewById(R.id.search_text)).setText("Mei");
        // It is the cancel_btn click, after the text is set, that runs the search.
        invite.findViewById(R.id.cancel_btn).performClick();
        RecyclerView list = invite.findViewById(R.id.rcv_member);
        // Exactly one user matches the search text.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed layout that follows creates the
        // row views. Without that layout, findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView action = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_recall);
        assertEquals("邀请", action.getText().toString());
        action.performClick();
        waitFor(() -> "已加入".contentEquals(action.getText()));
        list.getAdapter().notifyItemChanged(0);  // the row drawn again, as after a scroll
        // After the rebind, the test lays the list out again so the new holder exists, which shows
        // that 已加入 comes from the row's data and not just from the clicked view.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("已加入", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_recall)).getText().toString());

        // A second search must still show the user as joined. The wait covers the count, a bound
        // holder and its label together, because they can settle at different times.
        invite.findViewById(R.id.cancel_btn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null
                && "已加入".contentEquals(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_recall)).getText()));
    }

    @Test
    public void aSearchThatFindsNobodyClearsTheEarlierResults() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupClassInviteActivity.class).putExtra("group_id", "303");
        GroupClassInviteActivity invite = Robolectric.buildActivity(GroupClassInviteActivity.class, intent).setup().get();
        RecyclerView list = invite.findViewById(R.id.rcv_member);
        ((TextView) invite.findViewById(R.id.search_text)).setText("Mei");
        invite.findViewById(R.id.cancel_btn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        ((TextView) invite.findViewById(R.id.search_text)).setText("Nobody");
        invite.findViewById(R.id.cancel_btn).performClick();
        // The second search must empty the adapter rather than leave the earlier match in place.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }
}
