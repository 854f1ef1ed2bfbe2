/*
 * Checks that OldPhotoGuideActivity loads its examples from the shared BackendStandIn server,
 * hides its loading view, marks the first of two examples as picked, and moves the mark when
 * another is tapped. start() points every server address at that backend and rebuilds the Retrofit
 * client; no login is made. The RecyclerView is measured and laid out by hand before its view
 * holders are read, and again after the tap so the rebound items show the new mark.
 */
package cn.galvivo.modules.oldphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.modules.oldphoto.activity.OldPhotoGuideActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** The old-photo guide shows the stand-in's examples, the first one picked; a tap picks another. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OldPhotoGuideTest {

    @Before
    public void start() throws Exception {
        BackendStandIn server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);  // the app is running
    }

    /**
     * Polls up to 1000 times, sleeping 20 ms so background requests can progress. idle() then runs
     * only main-looper tasks already due and does not move the looper clock forward. The final
     * assertTrue fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theExamplesShowAndATapPicksOne() throws Exception {
        OldPhotoGuideActivity page = Robolectric.buildActivity(OldPhotoGuideActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.example_list);
        // The backend must supply exactly two examples; only after both are in the adapter is the
        // loading view checked.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, page.findViewById(R.id.loading_view).getVisibility());
        // An exact 1080 by 300 size gives the list room to bind both items, so
        // findViewHolderForAdapterPosition returns a holder for positions 0 and 1 rather than
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("黑白上色", ((TextView) first.findViewById(R.id.item_pic_style_tv_name)).getText().toString());
        // The first example starts picked: its check mark is visible without any tap.
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_pic_style_iv_checked).getVisibility());

        // The tap goes to the second item's thumbnail. The fresh measure and layout that follow
        // let the list rebind its holders before they are read.
        second.findViewById(R.id.item_pic_style_iv_thumbnail).performClick();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_pic_style_iv_checked).getVisibility());
        // The old pick's mark must be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_pic_style_iv_checked).getVisibility());
    }
}
