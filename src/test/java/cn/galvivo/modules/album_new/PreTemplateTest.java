package cn.galvivo.modules.album_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import app.config.AppConfig;
import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.ui.activity.AlbumPreTemplateActivity;
import cn.galvivo.modules.album_new.ui.activity.NewPhotoAndVideoSelectActivity;
import cn.galvivo.modules.album_new.ui.activity.PreTemplateActivity;
import server.BackendStandIn;

/**
 * The template preview lists the templates the backend stand-in serves (the make-album list; a
 * topic's templates), and 下载并制作 downloads the shown template's files and goes on to the photo
 * and video chooser for that template.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PreTemplateTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        AppConfig.externalDir = Files.createTempDirectory("pretemplate").toFile().getPath() + "/";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aMakeAlbumTemplateDownloadsAndOpensTheChooser() throws Exception {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AlbumPreTemplateActivity.showActivity(from, "make");
        Intent start = shadowOf(from).getNextStartedActivity();
        AlbumPreTemplateActivity preview = Robolectric.buildActivity(AlbumPreTemplateActivity.class, start)
                .setup().visible().get();
        await(() -> preview.templateBeans != null);
        TextView title = preview.findViewById(R.id.tv_title);
        TextView count = preview.findViewById(R.id.tv_page_count);
        assertEquals("春日", title.getText().toString());
        assertEquals("/3", count.getText().toString());

        preview.findViewById(R.id.layout_download_use).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewPhotoAndVideoSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1101", MediaSingleInstance.INSTANCE.templateId);
        assertTrue(preview.templateBeans.get(0).isLocal);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.layout_use).getVisibility());
    }

    @Test
    public void aTopicShowsItsOwnTemplates() throws Exception {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PreTemplateActivity.showActivity(from, 2, 0, 0, PreTemplateActivity.PAGE_TOPIC_TEMPLATE, "topic");
        Intent start = shadowOf(from).getNextStartedActivity();
        PreTemplateActivity preview = Robolectric.buildActivity(PreTemplateActivity.class, start).setup().visible().get();
        await(() -> preview.templateBeans != null);
        assertEquals(1, preview.templateBeans.size());
        assertEquals("团圆", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(preview.templateBeans.get(0).table);
    }
}
