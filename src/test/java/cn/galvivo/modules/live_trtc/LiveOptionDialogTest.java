/*
 * Shows LiveOptionDialog on a bare activity, with the app's clients aimed at a per-test
 * BackendStandIn, and waits for its grid to fill. It then clicks grid cells found by their label
 * to check which clicks reach the listener and whether the dialog closes. await polls the paused
 * main looper, and the grid is measured and laid out by hand so that its cells exist.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.live_trtc.ui.dialog.LiveOptionDialog;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The older host option dialog (no file opens it): its grid comes from the stand-in; an option
 * reaches the listener and closes the dialog after its slide-out, a "place" option does neither.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveOptionDialogTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        // The clients are rebuilt after updateServers, as in the other tests here.
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Up to 800 rounds of a 25 ms sleep, then idle, which runs tasks already due without moving
     * the clock, so about 20 s of real time. It ends with an assert, so a timeout fails the test
     * right here.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * There is no isShown check, so hidden views match too; a null result therefore means the
     * label has left the view tree, not merely been hidden.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void optionsComeFromTheServerAndReachTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveOptionDialog dialog = new LiveOptionDialog(activity);
        List<String> picked = new ArrayList<>();
        dialog.setListener(item -> picked.add(item.kind));
        dialog.show();
        RecyclerView grid = dialog.findViewById(R.id.recyclerview);
        // The adapter fills in asynchronously from the server's reply; the test expects four
        // options.
        await(() -> grid.getAdapter().getItemCount() == 4);
        // A RecyclerView creates its item views only during layout, so it is measured at exactly
        // 1080 wide, at most 1920 high, and laid out; without this, find sees no cells.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, 1920);

        // The label's parent is taken as the clickable cell.
        View itemPlace = (View) find(grid, "位置").getParent();
        itemPlace.performClick();
        // Pending tasks are run before checking, so a delayed callback or dismiss from the 位置
        // click would be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picked.isEmpty());
        assertTrue(dialog.isShowing());

        View itemShare = (View) find(grid, "分享").getParent();
        itemShare.performClick();
        // The listener is checked before any idle, so it must be called synchronously inside
        // performClick.
        assertEquals("share", picked.get(0));
        // The looper clock is moved 1 s so the slide-out can finish before polling for the
        // dismiss.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        await(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertNull(find(activity.getWindow().getDecorView(), "分享"));
    }
}
