package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.view.v4.XBaseView;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** The search screen offers the stand-in's hot words; a word finds the works and materials that hold it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchActivityTest {

    private static BackendStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
    }

    @Before
    public void buildClient() {
        RetrofitProvider.instance.initClient();
        CacheUtils.INS.setHotKeyLoadTime(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aHotWordFindsTheWorkAndAWordItLacksFindsNothing() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup tabs = search.findViewById(R.id.tab_box);
        tabs.getChildAt(1).performClick();   // 短片
        ViewGroup tags = search.findViewById(R.id.tags_box);
        waitFor(() -> tags.getChildCount() > 0);
        TextView word = null;
        // If no tag reads "Morning exercise", word stays null and the click below throws.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((TextView) tags.getChildAt(i)).getText().toString().equals("Morning exercise")) word = (TextView) tags.getChildAt(i);
        }
        word.performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), opened.getComponent().getClassName());

        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, opened).setup().get();
        XBaseView<Video, ?> videos = result.findViewById(R.id.video_grid);
        waitFor(() -> videos.getData().size() == 1);
        assertEquals("Morning exercise", videos.getData().get(0).getName());

        ((TextView) result.findViewById(R.id.search_edit)).setText("volcano");
        // The same grid object is reused: the new search empties it, and the blank view is then
        // shown.
        result.findViewById(R.id.search_button).performClick();
        waitFor(() -> videos.getData().isEmpty());
        assertEquals(View.VISIBLE, result.findViewById(R.id.blank_view).getVisibility());
    }

    @Test
    public void aFoundMaterialOpensItsPage() throws Exception {
        // The result screen is built from its extras alone, type 0 and queryString, without going
        // through the search screen.
        Intent intent = new Intent().putExtra("type", 0).putExtra("queryString", "春日");
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        XBaseView<Material, ?> materials = result.findViewById(R.id.material_grid);
        waitFor(() -> materials.getData().size() == 1);
        // Measured and laid out at 1080 by 1920 so the recycler view binds its rows; before
        // layout, getChildAt(0) would be null.
        materials.getRecyclerView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        materials.getRecyclerView().layout(0, 0, 1080, 1920);
        materials.getRecyclerView().getChildAt(0).performClick();
        Intent opened = shadowOf(result).getNextStartedActivity();
        SqureMaterialDetailActivity detail = Robolectric.buildActivity(SqureMaterialDetailActivity.class, opened).setup().get();
        assertEquals("春日", ((TextView) detail.findViewById(R.id.material_name)).getText().toString());
        assertEquals("春日相册", ((TextView) detail.findViewById(R.id.material_info)).getText().toString());
    }

    /**
     * Up to 400 rounds of a 50 ms sleep and a main-looper idle, about 20 seconds, before failing
     * with "timed out".
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
