/*
 * Saves one Video through VideoDao, then walks from MainActivity's mine tab to MyLocalActivity and
 * into MyLocalVideoDetailActivity. It ends by tapping the more dialog's delete item, checking each
 * screen's content on the way. Each start is read from the previous activity's shadow and replayed
 * with Robolectric.buildActivity, so every screen is built from the exact intent the app produced.
 * Every test gets a cleared login and its own BackendStandIn, which is stopped afterwards.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Video;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The mine tab's 本地作品 lists the works made on the device; a work opens the older work detail
 * screen MyLocalVideoDetailActivity in its local mode (编辑 and share), and 更多 -> 删除 moves the
 * work to the trash (its delete flag kept in the database) and closes the screen with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLocalVideoDetailTest {

    private BackendStandIn server;

    @Before
    public void start() throws Exception {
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

    @Test
    public void aLocalWorkOpensItsDetailAndGoesToTheTrash() {
        Video work = new Video();
        work.setName("Lake walk");
        work.setTags("[\"Lake walk\"]");
        work.setSlideType(5);
        work.setDeleteFlag(false);
        // Dated one hour ahead (3600000 ms), so it is newer than any work already stored and is
        // expected at grid position 0.
        work.setCreatedAt(new Date(System.currentTimeMillis() + 3600_000L));  // the newest local work
        // The row reloaded at the end by work.getId() is the one saved here.
        VideoDao.getInstance().createOrUpdate(work);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // Idling lets the tab switch's posted work finish before my_local_box is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.my_local_box).performClick();
        // Under Robolectric, starting an activity only records its intent; the next screen is
        // built from that intent by hand.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MyLocalActivity.class.getName(), opened.getComponent().getClassName());
        MyLocalActivity local = Robolectric.buildActivity(MyLocalActivity.class, opened).setup().get();
        GridView grid = local.findViewById(R.id.grid_view);
        assertEquals("Lake walk", ((Video) grid.getAdapter().getItem(0)).getName());

        // performItemClick with a null view and id 0 still calls the grid's item listener for
        // position 0.
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(local).getNextStartedActivity();
        assertEquals(MyLocalVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        MyLocalVideoDetailActivity screen = Robolectric.buildActivity(MyLocalVideoDetailActivity.class, detail).setup().get();
        assertEquals("Lake walk", ((TextView) screen.findViewById(R.id.video_name)).getText().toString());
        // A visible local_tools bar and 编辑 on the red button show the screen opened in its local
        // mode.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.local_tools).getVisibility());
        assertEquals("编辑", ((TextView) screen.findViewById(R.id.red_btn_name)).getText().toString());

        screen.findViewById(R.id.btn_more).performClick();
        // The latest dialog is the one btn_more opened; its delete entry is found by matching the
        // delete string, not by an id.
        Dialog options = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        options.getWindow().getDecorView().findViewsWithText(found, screen.getString(R.string.delete), View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view carrying that text; the click's follow-up work runs on the idle
        // below.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Reloading by id shows the row is still stored, now with its delete flag set.
        assertTrue(VideoDao.getInstance().queryForId(work.getId()).getDeleteFlag());
        main.finish();
    }
}
