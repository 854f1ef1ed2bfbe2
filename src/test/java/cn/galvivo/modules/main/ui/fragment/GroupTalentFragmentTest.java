/*
 * Mounts GroupTalentFragment, which holds ExcellentGroupFragment and PerfectMemberFragment as
 * child fragments found by their tags. It checks that the first is shown and the second hidden
 * until tv_perfect is tapped. The tap swaps their visibility and reveals tv_time, whose range must
 * end on today. The server is seeded from stubs/server/seed.json.
 */
package cn.galvivo.modules.main.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The talent page's 群组榜 (GroupTalentFragment): it opens on the excellent groups (most members first);
 * 好圈人才 switches to last week's active groups (PerfectMemberFragment), shows the seven days it covers,
 * and leaves out the groups that put nothing in their space in those days (the seed's groups have none).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTalentFragmentTest {

    private BackendStandIn server;

    @After
    public void stopServer() {
        // Guarded, since the server is started inside the test and may be null if the test failed
        // earlier.
        if (server != null) server.stop();
    }

    /**
     * Up to 800 rounds of 25 ms, each draining the main looper, then a final assert.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void opensOnTheExcellentGroupsAndSwitchesToLastWeek() throws Exception {
        server = BackendStandIn.start(0, "stubs/server/seed.json");
        String base = server.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        ActManager.setFromStart(true);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupTalentFragment page = new GroupTalentFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Idling lets the child fragment transactions commit before the lookups by tag.
        shadowOf(Looper.getMainLooper()).idle();

        ExcellentGroupFragment excellent = (ExcellentGroupFragment) page.getChildFragmentManager().findFragmentByTag("ExcellentGroupFragment");
        PerfectMemberFragment lastWeek = (PerfectMemberFragment) page.getChildFragmentManager().findFragmentByTag("PerfectMemberFragment");
        // The adapter is checked for null first, since it may not exist until the child's view is
        // built.
        await(() -> excellent.getAdapter() != null && excellent.getAdapter().getItemCount() == 4);
        assertFalse(excellent.isHidden());
        assertTrue(lastWeek.isHidden());
        TextView time = page.getView().findViewById(R.id.tv_time);
        // The date range is hidden while the excellent groups are shown.
        assertEquals(View.GONE, time.getVisibility());

        page.getView().findViewById(R.id.tv_perfect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(excellent.isHidden());
        assertFalse(lastWeek.isHidden());
        assertEquals(View.VISIBLE, time.getVisibility());
        // The range text is filled asynchronously; the test waits until the " —— " separator
        // appears.
        await(() -> time.getText().toString().contains(" —— "));
        // Splitting on the separator gives the start and end days. The end must equal today,
        // formatted as yyyy-MM-dd with Locale.CHINA.
        String[] days = time.getText().toString().split(" —— ");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()), days[1]);
        // The list is empty because the seed's groups posted nothing in the week it covers.
        assertEquals(0, lastWeek.getGroupAdapter().getItemCount());
    }
}
