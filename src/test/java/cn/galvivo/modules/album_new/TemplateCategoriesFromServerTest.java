package cn.galvivo.modules.album_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import api.ApiClient;
import app.config.AppConfig;
import cn.galvivo.bean.TemplateCategoryBean;
import cn.galvivo.bean.TemplateCategoryEntity;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.FileUtil;
import server.BackendStandIn;

/**
 * The album maker's template categories come from the backend stand-in through the app's own
 * request (getTemplateCategories); a template counts as downloaded once its config and the
 * resources its config lists have been fetched from the URLs the server gave, and not before.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateCategoriesFromServerTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        AppConfig.externalDir = Files.createTempDirectory("maker").toFile().getPath() + "/";
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void categoriesLoadAndATemplateDownloads() throws Exception {
        BaseResponse<TemplateCategoryEntity> answer = ApiClient.getInstance().getService()
                .getTemplateCategories("1", "make_album").blockingFirst();
        TemplateCategoryEntity entity = answer.data;
        assertEquals(2, entity.categoryList.size());
        assertEquals("热门", entity.categoryList.get(0).name);
        TemplateCategoryBean.Template template = entity.categoryList.get(0).templateList.get(0);
        assertEquals("春日", template.name);

        assertFalse(template.checkAllFilesDownloaded());
        String config = AppConfig.externalDir + template.config_path.replace(".gz", "");  // kept without ".gz", as the app keeps it
        assertTrue(DownloadPresenter.downloadWithRetry(template.config_url, config, 0, null));
        // the config lists the cover: still missing
        assertFalse(template.checkAllFilesDownloaded());
        JSONObject cover = new JSONObject(FileUtil.INS.readFile2String(new File(config)))
                .getJSONArray("resource").getJSONObject(0);
        assertTrue(DownloadPresenter.downloadWithRetry(cover.getString("url"),
                AppConfig.externalDir + cover.getString("path"), 0, null));
        String audio = AppConfig.externalDir + template.audio.audio_path;
        assertTrue(DownloadPresenter.downloadWithRetry(template.audio.audio_url, audio, 0, null));
        assertTrue(template.checkAllFilesDownloaded());
    }
}
