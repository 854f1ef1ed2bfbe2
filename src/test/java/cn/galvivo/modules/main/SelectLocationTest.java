/*
 * Opens the place picker against a local test backend and checks two things. A typed search ends
 * in an empty result list shown by the picker's own adapter. Pressing the title bar's right button
 * with nothing chosen finishes the page with RESULT_CANCELED. The setup points the servers at the
 * backend and rebuilds the client before the activity is built.
 */
package cn.galvivo.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import cn.galvivo.application.ActManager;
import cn.galvivo.modules.main.ui.activity.SelectLocationActivity;
import cn.galvivo.util.MyPreference;
import server.BackendStandIn;

/**
 * The place picker with no location on the device: a search asks the server, which finds no place,
 * so the list shows its empty view, and 完成 with nothing picked gives the opener no place.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectLocationTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        // The backend is started before the server update so its base URL is known.
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        // Rebuilt after updateServers so requests go to the backend.
        network.RetrofitProvider.INSTANCE.initClient();
        ActManager.setFromStart(true);
        MyPreference.INSTANCE.setIsAgreePolicy(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Up to 400 rounds of 50 ms, about 20 seconds, idling the main looper each round; the trailing
     * assertion fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aSearchFindsNoPlaceAndNothingIsPicked() throws Exception {
        SelectLocationActivity activity = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        // Runs whatever the activity posted during setup before the search view is touched.
        shadowOf(Looper.getMainLooper()).idle();

        // The search layout is clicked before text is entered, so the text goes into the search
        // field's flow.
        activity.searchLayout.performClick();
        activity.searchEdit.setText("公园");
        // The adapter is attached only once the search answer has been handled, so its presence is
        // the signal to go on.
        waitFor(() -> activity.recyclerView.getAdapter() != null);
        // assertSame confirms the list shows the location adapter itself, not some other adapter,
        // with zero places in it.
        assertSame(activity.locationAdapter, activity.recyclerView.getAdapter());
        assertEquals(0, activity.locationAdapter.getData().size());

        // With no row picked, the right button finishes the page, and the result stays
        // RESULT_CANCELED, so the opener receives no place.
        activity.titleBar.getRightBtn().performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
