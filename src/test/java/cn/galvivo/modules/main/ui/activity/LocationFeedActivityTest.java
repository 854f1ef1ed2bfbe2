/*
 * Opens LocationFeedActivity for province code 33 against a fresh BackendStandIn server in each
 * test and checks what it loads. The first test goes through showActivity and waits for the area
 * label to read 浙江. It then checks the works count text, the hidden loading view and the two video
 * feeds in order. Next it opens the province popup, clicks the sixth province, and expects the
 * feed to switch to a single album-content item. The second test restarts the server on a seed
 * file cut down to three provinces and expects the popup's list to hold exactly three.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import cn.galvivo.bean.LocationContentFeed;
import cn.galvivo.bean.LocationVideoFeed;
import cn.galvivo.handler.ApiHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The same-city page (no control of the app opens it) on 浙江: the works of the users who live
 * there (Lan's two videos), newest first, with their count; picking 广东 in the province picker shows
 * Mei's album there instead.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationFeedActivityTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Each test starts with no signed-in user.
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        String base = server.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times every 25 ms, about 10 seconds, idling the main looper between
        // checks.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void showsTheProvincesWorksAndSwitchesProvince() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // showActivity only records the intent on the starting activity. The page is then built
        // from that recorded intent, so its extras are exactly the ones showActivity put.
        LocationFeedActivity.showActivity(from, 33);  // no control of the app opens it
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(LocationFeedActivity.class.getName(), opened.getComponent().getClassName());
        LocationFeedActivity page = Robolectric.buildActivity(LocationFeedActivity.class, opened).setup().get();

        TextView area = page.findViewById(R.id.text_area);
        // contentEquals compares against the CharSequence directly, so a styled label still
        // matches.
        await(() -> "浙江".contentEquals(area.getText()));
        // The description shows the loaded item count, two here, which matches the two adapter
        // entries.
        assertEquals("共2个作品", ((TextView) page.findViewById(R.id.text_desc)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.loading_view).getVisibility());
        assertEquals(2, page.adapter.getData().size());
        // Items are ordered newest first, so the more recent video sits at index 0.
        assertEquals("Morning exercise", ((LocationVideoFeed) page.adapter.getData().get(0)).video.desc);
        assertEquals("Spring at the lake", ((LocationVideoFeed) page.adapter.getData().get(1)).video.desc);

        page.findViewById(R.id.location_container).performClick();
        // popup is created by the first click on the location container.
        assertNotNull(page.popup);
        RecyclerView provinces = page.popup.getContentView().findViewById(R.id.rv_location_province);
        // Width is EXACTLY 1080 and height AT_MOST 1920; the layout then gives the list 600 px of
        // height.
        provinces.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        provinces.layout(0, 0, 1080, 600);
        // Nine is the adapter count with the full seed; the second test shows the count follows
        // the server when it sends fewer provinces.
        assertEquals(9, provinces.getAdapter().getItemCount());
        // getChildAt counts laid-out children from the top, so index 5 is the sixth row, and this
        // holds only while rows 0 to 5 fit in 600 px.
        View guangdong = provinces.getChildAt(5);
        assertEquals("广东", ((TextView) guangdong.findViewById(R.id.tv_title)).getText().toString());
        guangdong.performClick();

        // Switching province reloads from the server, so the test waits for the label to change
        // before checking the new data.
        await(() -> "广东".contentEquals(area.getText()));
        assertEquals(1, page.adapter.getData().size());
        // After the switch the item is a LocationContentFeed rather than a LocationVideoFeed, so
        // the cast changes too.
        assertEquals("Grandma's birthday album", ((LocationContentFeed) page.adapter.getData().get(0)).content.desc);
        assertEquals("共1个作品", ((TextView) page.findViewById(R.id.text_desc)).getText().toString());
    }

    @Test
    public void thePickerShowsAllProvincesWhenTheServerHasFewerThanNine() throws Exception {
        // Stops the server from startServer so a new one can start on a trimmed seed.
        server.stop();
        // Reads stubs/server/seed.json relative to the working directory, keeps only the first
        // three provinces, and writes the result to a temp file.
        com.google.gson.JsonObject seed = com.google.gson.JsonParser.parseString(new String(
                java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/seed.json")), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        com.google.gson.JsonArray three = new com.google.gson.JsonArray();
        for (int i = 0; i < 3; i++) three.add(seed.getAsJsonArray("provinces").get(i));
        seed.add("provinces", three);
        java.io.File file = java.io.File.createTempFile("seed", ".json");
        java.nio.file.Files.write(file.toPath(), seed.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Starts a server on the trimmed seed; the URLs and client are then rebuilt because the
        // base URL has changed.
        server = BackendStandIn.start(0, file.getPath());
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();

        // Built directly with the province_code extra rather than through showActivity.
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), LocationFeedActivity.class).putExtra("province_code", 33);
        LocationFeedActivity page = Robolectric.buildActivity(LocationFeedActivity.class, opened).setup().get();
        // page.provinces is filled once the province list arrives, and the popup is opened only
        // after that so its adapter holds the server's list.
        await(() -> page.provinces != null);

        page.findViewById(R.id.location_container).performClick();
        RecyclerView provinces = page.popup.getContentView().findViewById(R.id.rv_location_province);
        // Three rows, which is the whole trimmed list.
        assertEquals(3, provinces.getAdapter().getItemCount());
    }
}
