package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ui.activity.MainActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The publish tab opens the first-commit make screen Make4Activity, which shows the entries the
 * server gives for it (the stand-in's studio_entrance: four grid entries, four icon entries).
 */
@RunWith(RobolectricTestRunner.class)
public class MakeScreenTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void thePublishTabOpensTheMakeScreenWithTheServersEntries() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_publish).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Make4Activity.class.getName(), opened.getComponent().getClassName());

        Make4Activity screen = Robolectric.buildActivity(Make4Activity.class, opened).setup().get();
        RecyclerView grid = screen.findViewById(R.id.rv_grid);
        RecyclerView icons = screen.findViewById(R.id.rv_icon);
        await(() -> grid.getAdapter().getItemCount() == 4 && icons.getAdapter().getItemCount() == 4);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        TextView first = grid.getChildAt(0).findViewById(R.id.name_text);
        assertEquals("做相册", first.getText().toString());
        assertTrue(server.requests().contains("GET /cv_video/workroom/plus_info"));
        main.finish();
    }
}
