package cn.galvivo.modules.album_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.config.AppConfig;
import cn.galvivo.bean.TemplateCategoryBean;
import cn.galvivo.bean.TemplateCategoryEntity;
import json.JsonUtil;

/**
 * The template categories the server answers parse (as the app's Gson converter reads them) into the
 * categories with their templates; a template counts as downloaded only once its config and every
 * resource the config lists are kept (TemplateListBody.TemplateItem.checkAllFilesDownloaded).
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateCategoryParseTest {

    private static final String JSON = "{\"category_list\":["
            + "{\"category_id\":1,\"name\":\"热门\",\"table_list\":["
            + "{\"template_id\":11,\"name\":\"春\",\"config_path\":\"tpl/11/config.json.gz\",\"config_etag\":\"e11\","
            + "\"config_url\":\"http://h/tpl/11/config.json.gz\",\"mp4_url\":\"http://h/11.mp4\",\"template_desc\":\"d\",\"vip_only\":true},"
            + "{\"template_id\":12,\"name\":\"夏\",\"config_path\":\"tpl/12/config.json\"}]},"
            + "{\"category_id\":2,\"name\":\"节日\",\"table_list\":[{\"template_id\":21,\"name\":\"秋\",\"config_path\":\"tpl/21/config.json\"}]}]}";

    @Test
    public void categoriesAndTemplatesParse() {
        TemplateCategoryEntity entity = JsonUtil.getGson().fromJson(JSON, TemplateCategoryEntity.class);
        assertEquals(2, entity.categoryList.size());
        TemplateCategoryBean.Template first = entity.categoryList.get(0).templateList.get(0);
        assertEquals(11, first.template_id);
        assertEquals("http://h/11.mp4", first.mp4Url);
        assertEquals("d", first.templateDesc);
        assertTrue(first.vip_only);
        assertEquals(2, entity.getCategroyTitleList().size());
        // the flat list: 11, 12 | 21
        assertEquals(1, entity.getCurrentCategoryIndex(2));
        assertEquals(2, entity.getCurrentPositionByCategoryIndex(1));
    }

    @Test
    public void downloadedOnlyWithEveryResource() throws Exception {
        File dir = Files.createTempDirectory("tpl").toFile();
        AppConfig.externalDir = dir.getPath() + "/";
        TemplateCategoryEntity entity = JsonUtil.getGson().fromJson(JSON, TemplateCategoryEntity.class);
        TemplateCategoryBean.Template template = entity.categoryList.get(0).templateList.get(0);
        template.isLocal = true;

        assertFalse(template.checkAllFilesDownloaded());
        assertFalse(template.isLocal);

        File config = new File(dir, "tpl/11/config.json");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "{\"resource\":[{\"path\":\"tpl/11/bg.png.gz\",\"etag\":\"x\"}]}"
                .getBytes(StandardCharsets.UTF_8));
        assertFalse(template.checkAllFilesDownloaded());

        Files.write(new File(dir, "tpl/11/bg.png").toPath(), new byte[]{1});
        assertTrue(template.checkAllFilesDownloaded());
    }
}
