/*
 * Turns a selection of photos and videos into the list of scenario beans a short film is built
 * from. buildScenarios walks the selection in order, grouping each run of consecutive non-video
 * items into one photo scenario and giving each video its own video scenario. Both kinds load
 * their default json_conf from ShortFilmJsonLoader's path for their type and take templateConf
 * from TemplateConfigManager. An optional effect replaces the photo configuration. Photo building
 * writes a scaled temp image path and its etag back onto each MediaInfo, so later calls reuse
 * them.
 */
package app.richtext;

import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.short_film.activity.PhotoSelectorActivity;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalPhotoBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalTextBean;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

import app.media3.PhotoUtil;
import pelsario.ShortFilmJsonLoader;
import pelsario.TemplateConfigManager;

public class ShortFilmScenarioBuilder {
    public static int getBitRate(MediaInfo material) {
        // Bit rate is the size in bits divided by the duration. For example, 1,000,000 bytes over
        // a duration of 8000 gives 8,000,000 / 8000 = 1000. A zero duration gives Infinity, which
        // the int cast turns into Integer.MAX_VALUE. If the size is also 0, the result is NaN,
        // which becomes 0.
        double duration = material.duration / 1;
        double size = FileSizeUtils.getFileSize(material.videoPath, 1);
        int bitRate = (int) (size * 8 / duration);
        return bitRate;
    }

    public static LocalScenariosJSONBean buildPhotoScenario(List<MediaInfo> selected) {
        return buildPhotoScenarioWithEffect(selected, null);
    }

    /**
     * Builds one photo scenario from the given items. Photos whose temp path stays empty are
     * skipped, and vista_path is the first non-empty temp path.
     */
    public static LocalScenariosJSONBean buildPhotoScenarioWithEffect(List<MediaInfo> selected, ShortFilmTemplateListBean.ShortFilmTemplateItemBean effect) {
        String key = "photo";
        String path = ShortFilmJsonLoader.getInstance().getTypePath(key);
        path = FilePathUtil.resolvePath(path);

        LocalScenariosJSONBean scenariosBean = new LocalScenariosJSONBean();

        scenariosBean.type = key;

        JsonValue json_conf_value = null;
        json_conf_value = ShortFilmJsonLoader.getInstance().loadJson(path);
        scenariosBean.json_conf = json_conf_value;
        scenariosBean.templateConf = TemplateConfigManager.getInstance().getPhotoConf();

        scenariosBean.json_transition = null;
        scenariosBean.templateTransition = null;

        LocalDataJSONBean data = new LocalDataJSONBean();
        data.background_video = null;
        data.text = new LocalTextBean();
        data.filter = "";

        data.photos = new ArrayList<LocalPhotoBean>();
        String vista_path = "";
        for (int i = 0; i < selected.size(); i++) {
            MediaInfo s = selected.get(i);
            // An item without a temp image gets one from PhotoUtil.scaleToMinSide with 960, plus
            // its etag. Both are stored on the MediaInfo itself, so repeated builds skip the
            // scaling.
            if (ValidationUtils.isStringEmpty(s.imageTempPath)) {
                s.imageTempPath = PhotoUtil.scaleToMinSide(s.imagePath, 960);
                s.imageTempEtag = FileMd5Util.getFileMd5(s.imageTempPath);
            }

            // Covers items that already had a temp path but no etag.
            if (ValidationUtils.isStringEmpty(s.imageTempEtag)) {
                s.imageTempEtag = FileMd5Util.getFileMd5(s.imageTempPath);
            }

            LocalPhotoBean photo = new LocalPhotoBean();
            photo.path = s.imageTempPath;
            photo.etag = s.imageTempEtag;
            photo.rotate = s.picRotateDegree;
            photo.rect = s.imageRect;
            photo.originPath = s.imagePath;
            photo.material_id = s.material_id;
            photo.material_code = s.material_code;
            photo.material_user_name_zh = s.material_user_name_zh;
            photo.material_user_name_en = s.material_user_name_en;
            if (ValidationUtils.isStringEmpty(vista_path))
                vista_path = photo.path;
            if (ValidationUtils.isStringNotEmpty(photo.path))
                data.photos.add(photo);
        }

        scenariosBean.data = data;
        scenariosBean.vista_path = vista_path;

        // An effect applies only when it has a config_path. It then replaces the default
        // json_conf, loaded from that path with ".gz" removed, and also replaces templateConf,
        // which keeps the original path. The effect object passed in is marked isLocal.
        if (effect != null) {
            String config_path = effect.config_path;
            if (config_path != null) {
                scenariosBean.specialEffect = effect;
                effect.isLocal = true;

                String path_new = config_path.replace(".gz", "");
                path_new = FilePathUtil.resolvePath(path_new);
                scenariosBean.json_conf = ShortFilmJsonLoader.getInstance().loadJson(path_new);

                CloudConfInfo cloudConfInfo = new CloudConfInfo();
                cloudConfInfo.path = scenariosBean.specialEffect.config_path;
                cloudConfInfo.etag = scenariosBean.specialEffect.config_etag;
                cloudConfInfo.cloud_code = scenariosBean.specialEffect.cloud_code;
                scenariosBean.templateConf = cloudConfInfo;
            }
        }

        return scenariosBean;
    }

    /**
     * Returns null when the selection is empty and otherwise returns scenarios in selection order.
     * For example, [photo, photo, video, photo] gives a two-photo scenario, then a video scenario,
     * then a one-photo scenario.
     */
    public static List<LocalScenariosJSONBean> buildScenarios(List<MediaInfo> selected, ShortFilmTemplateListBean.ShortFilmTemplateItemBean effect) {
        if (ValidationUtils.isCollectionEmpty(selected)) return null;

        List<LocalScenariosJSONBean> scenarios = new ArrayList<>();
        List<MediaInfo> photoList = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            MediaInfo s = selected.get(i);
            if ("type_video".equals(s.type)) {
                // A video first flushes the pending photo run, so the photos before it keep their
                // position.
                if (ValidationUtils.isCollectionNotEmpty(photoList)) {
                    LocalScenariosJSONBean scenariosBean = buildPhotoScenarioWithEffect(photoList, effect);
                    LocalDataJSONBean data = scenariosBean.data;
                    // A run whose photos were all dropped for lacking a temp path adds no
                    // scenario.
                    if (data != null && ValidationUtils.isCollectionNotEmpty(data.photos)) {
                        scenarios.add(scenariosBean);
                    }
                    photoList.clear();
                }
                scenarios.add(buildVideoScenario(s));
            } else if (i == selected.size() - 1) {
                photoList.add(s);
                LocalScenariosJSONBean scenariosBean = buildPhotoScenarioWithEffect(photoList, effect);
                LocalDataJSONBean data = scenariosBean.data;
                if (data != null && ValidationUtils.isCollectionNotEmpty(data.photos)) {
                    scenarios.add(scenariosBean);
                }
                photoList.clear();
            } else {
                photoList.add(s);
            }
        }
        return scenarios;
    }

    public static LocalDataJSONBean buildVideoData(MediaInfo material) {
        LocalDataJSONBean data = new LocalDataJSONBean();
        data.rect = PhotoSelectorActivity.getRectAccordingVideoTop(material);
        data.start = material.videoClipStart;
        data.end = material.videoClipEnd;
        data.path = material.videoPath;
        // Degrees become quarter turns; for example, 270 gives 3.
        data.rotate = material.viewRotateDegree / 90;
        // Volume is 0 when ShortFilmJSONManager reports the original sound muted, and 1 otherwise.
        data.volume = ShortFilmJSONManager.INS.getOriginalMute() ? 0f : 1f;
        data.etag = "";
        data.filter = "";
        data.bit_rate = getBitRate(material);
        data.width_pixel = material.width;
        data.height_pixel = material.height;
        data.text = new LocalTextBean();
        data.md5 = material.md5;
        data.material_id = material.material_id;
        data.material_code = material.material_code;
        data.material_user_name_en = material.material_user_name_en;
        data.material_user_name_zh = material.material_user_name_zh;

        return data;
    }

    public static LocalScenariosJSONBean buildVideoScenario(MediaInfo material) {
        LocalScenariosJSONBean scenariosBean = new LocalScenariosJSONBean();

        String key = "video";
        scenariosBean.type = key;

        JsonValue json_conf_value = null;
        String path = ShortFilmJsonLoader.getInstance().getTypePath(key);
        path = FilePathUtil.resolvePath(path);
        json_conf_value = ShortFilmJsonLoader.getInstance().loadJson(path);
        scenariosBean.json_conf = json_conf_value;
        scenariosBean.templateConf = TemplateConfigManager.getInstance().getNormalConf();

        scenariosBean.json_transition = null;
        scenariosBean.templateTransition = null;

        // The cover falls back from the temp image path to the original image path when the temp
        // path is empty.
        String vista_path = material.imageTempPath;
        if (!ValidationUtils.isStringNotEmpty(vista_path)) {
            vista_path = material.imagePath;
        }
        scenariosBean.vista_path = vista_path;

        long start = (long) material.videoClipStart;
        long end = (long) material.videoClipEnd;
        // The clip length is end minus start after each is converted to long. For example, start
        // 1500 and end 6500 give 5000, which TimeFormatUtils.formatDuration turns into the
        // scenario's duration text.
        long duration = end - start;
        scenariosBean.duration = TimeFormatUtils.formatDuration(duration);

        LocalDataJSONBean videoData = buildVideoData(material);
        scenariosBean.data = videoData;

        return scenariosBean;
    }
}
