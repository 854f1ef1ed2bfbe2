/*
 * Loads ExcellentGroupFragment against a BackendStandIn seeded from stubs/server/seed.json. It
 * checks the ranked rows and the join click, then a load that spans a pause of the host. Each test
 * starts its own server, points ServerConfig at it, rebuilds the Retrofit client, and adds the
 * fragment with commitNow so its view exists at once. Groups arrive after a network round trip, so
 * the tests wait on the adapter's count through await before touching rows.
 */
package cn.galvivo.modules.main.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.main.ui.activity.JoinGroupActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The excellent groups ranking (ExcellentGroupFragment, the talent page's 群组榜): the groups the server
 * keeps, most members first, the first three with badges and the rest numbered; a row's 加入 opens the
 * join screen on that group.
 */
@RunWith(RobolectricTestRunner.class)
public class ExcellentGroupFragmentTest {

    /**
     * Stays null until a test starts it. stopServer checks for null, so a test that fails before
     * starting it does not throw again in teardown.
     */
    private BackendStandIn server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Polls up to 800 rounds of 25 ms, draining the main looper each time so posted answers are
     * delivered, then asserts the condition.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void ranksTheGroupsByMembersAndJoinOpensTheJoinScreen() throws Exception {
        server = BackendStandIn.start(0, "stubs/server/seed.json");
        String base = server.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        ActManager.setFromStart(true);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExcellentGroupFragment page = ExcellentGroupFragment.Companion.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // The adapter reaching four items is the only signal that the load has finished.
        await(() -> page.getAdapter().getItemCount() == 4);  // the seed's four groups
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // Rows exist only after a measure and layout. 1080 by 1920 leaves room for all four, so
        // getChildAt(3) is the fourth-ranked group.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals("湖边广场舞", ((TextView) list.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
        // Only the top three rows carry a badge icon. The fourth row instead shows its rank
        // zero-padded to two digits: 4 becomes "04".
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.rankIcon).getVisibility());
        assertEquals("04", ((TextView) list.getChildAt(3).findViewById(R.id.rankText)).getText().toString());
        assertEquals("自驾游结伴", ((TextView) list.getChildAt(3).findViewById(R.id.name_tv)).getText().toString());

        list.getChildAt(0).findViewById(R.id.join_tv).performClick();
        // JoinGroupActivity is started on the host. The group's id travels as the String extra
        // "groupid": "301" for the first-ranked group.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(JoinGroupActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("301", started.getStringExtra("groupid"));
    }

    @Test
    public void loadsTheGroupsAgainWhenTheUserReturnsDuringTheLoad() throws Exception {
        server = BackendStandIn.start(0, "stubs/server/seed.json");
        String base = server.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        ActManager.setFromStart(true);

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ExcellentGroupFragment page = ExcellentGroupFragment.Companion.newInstance();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The host is paused right after the fragment is added, so the load is still under way.
        // The 500 ms sleep and idle let its answer arrive while paused. After resume, the four
        // groups must still show.
        controller.pause();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();

        await(() -> page.getAdapter().getItemCount() == 4);
    }
}
