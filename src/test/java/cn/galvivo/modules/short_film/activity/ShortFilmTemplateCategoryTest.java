/*
 * Exercises the short-film template chooser, a custom template's detail screen, and the delete
 * action on one's own template, all against a freshly started BackendStandIn. The first test turns
 * on the work_room_option preference, opens the chooser from the make screen's second grid cell,
 * and waits for the category strip. It then downloads the second template with storage permissions
 * denied and checks the files written. stopServer turns the preference off again. The last test
 * registers the test instance on the default EventBus to catch the CustomDeleteEvent that the
 * delete button posts.
 */
package cn.galvivo.modules.short_film.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.bean.eventbus.CustomDeleteEvent;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.activity.Make4Activity;
import cn.galvivo.modules.short_film.bean.CustomTaskInfo;
import cn.galvivo.util.SettingPreference;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * With the work room option on, the make screen's 短影片 opens the short-film template chooser (as
 * Make3Activity does), which lists the stand-in's template table: the built-in
 * head template is ready to use, another one is to be downloaded first: its button downloads it
 * from the stand-in, and then it is ready to use; a download that ends after the screen is closed
 * goes on to nothing. A custom template's detail screen closes its loading when the server gives
 * no detail, and one's own template's 删除 names that template.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortFilmTemplateCategoryTest {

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
        // The preference outlives the test, so it is switched off before the next one; a leftover
        // true would send the make screen's entry to the chooser.
        SettingPreference.INSTANCE.setAttributeBoolean("work_room_option", false);
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Makes 800 polls of 25 ms, about 20 s, draining the main looper between checks; a
        // condition still false then fails through assertTrue.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A RecyclerView has no child views until it is measured and laid out. measure(0, 0) passes
     * UNSPECIFIED specs, and the fixed 1080 x 1920 box lets getChildAt reach the rows the tests
     * click.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void theShortFilmEntryListsTheHeadsAndDownloadsOne() throws Exception {
        // Granted up front so the make screen's permission checks pass while it loads its grid.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        SettingPreference.INSTANCE.setAttributeBoolean("work_room_option", true);
        Make4Activity make = Robolectric.buildActivity(Make4Activity.class).setup().get();
        RecyclerView grid = make.findViewById(R.id.rv_grid);
        // Waits for the two grid entries; the one at index 1 is the short-film entry clicked
        // below.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        layout(grid);
        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the option on, that entry starts ShortFilmTemplateCategoryActivity, taken from the
        // make activity's started intents.
        Intent opened = shadowOf(make).getNextStartedActivity();
        assertEquals(ShortFilmTemplateCategoryActivity.class.getName(), opened.getComponent().getClassName());

        ShortFilmTemplateCategoryActivity screen = Robolectric.buildActivity(ShortFilmTemplateCategoryActivity.class, opened).setup().get();
        RecyclerView titles = screen.findViewById(R.id.recycler_template_category_title);
        RecyclerView strip = screen.findViewById(R.id.recycler_template_category_header);
        TextView action = screen.findViewById(R.id.text_do_action);
        // The strip is ready when it holds three templates and the selected one reads 立即使用, the
        // state of a template already on the device.
        await(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 3
                && "立即使用".contentEquals(action.getText()));
        assertTrue(server.requests().contains("GET /video/template/category_table"));
        layout(titles);
        // Two category titles come from the category_table response.
        assertEquals(2, titles.getAdapter().getItemCount());
        layout(strip);
        // Index 1 of the strip is the template not yet downloaded, 水墨.
        assertEquals("水墨", ((TextView) strip.getChildAt(1).findViewById(R.id.template_name)).getText().toString());

        // a template not downloaded yet offers 下载并使用
        strip.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载并使用", action.getText().toString());

        // 下载并使用 downloads the template: the button gives way to the progress until its config
        // (from the stand-in) and the cover it lists are kept; then it reads 立即使用 and asks for the
        // storage permission before the film's picker (taken back here: the picker's renderer needs
        // the native library this host does not have)
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        screen.findViewById(R.id.button_download).performClick();
        // The switch from button to progress happens on the click itself, before any looper idle,
        // so it is checked without waiting.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.button_download).getVisibility());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.layout_progress_view).getVisibility());
        // The download button returns only when the download has ended, so this wait marks its
        // end.
        await(() -> screen.findViewById(R.id.button_download).getVisibility() == android.view.View.VISIBLE);
        assertEquals("立即使用", action.getText().toString());
        // The config lands under shortfilm/ with the template id as its folder, and the cover
        // under cover/ with its id; 3101 and 1302 are the ids from the server's table.
        assertTrue(new java.io.File(app.config.AppConfig.externalDir + "shortfilm/3101/config.json").exists());
        assertTrue(new java.io.File(app.config.AppConfig.externalDir + "cover/1302.png").exists());
    }

    @Test
    public void aDownloadEndingAfterTheScreenClosedOpensNothing() throws Exception {
        // Denied for the whole test, so no permission grant lets a finished download go on to the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Built without an Intent extra, so the chooser opens with its defaults.
        ShortFilmTemplateCategoryActivity screen = Robolectric.buildActivity(ShortFilmTemplateCategoryActivity.class).setup().get();
        RecyclerView strip = screen.findViewById(R.id.recycler_template_category_header);
        TextView action = screen.findViewById(R.id.text_do_action);
        await(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 3
                && "立即使用".contentEquals(action.getText()));
        layout(strip);
        strip.getChildAt(1).performClick();  // 水墨, 下载并使用
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载并使用", action.getText().toString());
        screen.findViewById(R.id.button_download).performClick();
        // Closing right after starting the download, before any idle, means the download ends on a
        // closed screen.
        screen.findViewById(R.id.button_close_template_videos).performClick();
        // The cover file is written by the download, so its existence marks that the download has
        // run to its end.
        await(() -> new java.io.File(app.config.AppConfig.externalDir + "cover/1302.png").exists());
        // A further 40 polls of 25 ms, about 1 s, give any completion callback time to run before
        // checking that nothing was started.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aTemplateDetailTheServerDoesNotGiveClosesItsLoading() throws Exception {
        CustomDetailActivity screen = Robolectric.buildActivity(CustomDetailActivity.class,
                new Intent().putExtra("template_id", "1")).setup().get();
        await(() -> server.requests().contains("GET /v1/video/ae/template/1/info"));  // not found
        // The info request for id 1 fails, and the loading dialog must still close within the 20 s
        // await.
        await(() -> !screen.loadingDialog.isShowing());
    }

    /**
     * Filled by onDeleted, one entry per CustomDeleteEvent posted while this instance is
     * registered.
     */
    private final java.util.List<CustomDeleteEvent> deleted = new java.util.ArrayList<>();

    /**
     * EventBus finds this by its annotation and, with the default POSTING mode, calls it on the
     * thread that posts.
     */
    @Subscribe
    public void onDeleted(CustomDeleteEvent event) {
        deleted.add(event);
    }

    @Test
    public void deletingOnesTemplateNamesIt() {
        android.os.Bundle bundle = new android.os.Bundle();
        // An empty CustomTaskInfo is enough here; the asserts below expect aeId as the event's
        // message and position as its position.
        bundle.putParcelable("customTaskInfo", new CustomTaskInfo());
        bundle.putInt("type", CustomDetailMineActivity.TYPE_DELETE);
        bundle.putString("aeId", "7");
        bundle.putInt("position", 2);
        CustomDetailMineActivity screen = Robolectric.buildActivity(CustomDetailMineActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        // Registered only around the click, and delivery is synchronous on the posting thread, so
        // the event is in deleted before unregister runs.
        EventBus.getDefault().register(this);
        screen.topBar.getRightBtn().performClick();  // 删除
        EventBus.getDefault().unregister(this);
        assertEquals("7", deleted.get(0).getMsg());
        assertEquals(2, deleted.get(0).position);
    }
}
