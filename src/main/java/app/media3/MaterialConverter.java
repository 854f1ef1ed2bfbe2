/*
 * Turns a stored Material record into the matching Conf subtype and copies its code, config and
 * logo paths, etags, renderer version, name and formatted creation time onto it. The subtype is
 * picked from the numeric material type. Types 5, 7 and 9 become a Normal that is backed by a
 * video file when one exists on disk. dispatchConf then passes a Conf to the downloader singleton
 * for its subtype, and that downloader works with the shared ResourceCollector.
 */
package app.media3;

import cn.galvivo.ormlite.model.Material;
import cn.galvivo.server.bean.film.ConfBack;
import cn.galvivo.server.bean.film.Cover;
import cn.galvivo.server.bean.film.GpuFilter;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.Pfconf;
import cn.galvivo.server.bean.film.ScenarioText;
import cn.galvivo.server.bean.film.Transition;
import cn.galvivo.server.bean.film.VideoText;
import cn.galvivo.server.bean.film.parent.Conf;
import cn.galvivo.server.bean.film.parent.ResourceFile;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.ValidationUtils;

import app.config.AppConfig;

import app.film.download.CoverDownloader;
import app.film.download.NormalDownloader;
import app.film.download.PfconfDownloader;
import app.film.download.ResourceCollector;
import app.film.download.ScenarioTextDownloader;
import app.film.download.TransitionDownloader;
import app.film.download.TransitionPresets;
import app.film.download.VideoTextDownloader;

public class MaterialConverter {

    /**
     * 素材model 转成 conf
     */
    public static Conf materialToConf(final Material material) {
        // A null material yields a null conf, so callers must check the result before dispatching
        // it.
        if (material == null) {
            return null;
        }

        Conf conf = null;
        if (material.getMaterialType() == 1) {// 封面
            conf = new Cover();
        } else if (material.getMaterialType() == 4) {// 文字
            conf = new ScenarioText();
        } else if (material.getMaterialType() == 3) {
            conf = new Pfconf();
        } else if (material.getMaterialType() == 6) {// 常规
            conf = new Normal();
        } else if (material.getMaterialType() == 101) {
            // Transition is the one type that can come back prebuilt, through
            // materialToTransition, rather than as an empty instance.
            conf = materialToTransition(material);
        } else if (material.getMaterialType() == 103) {
            conf = new GpuFilter();
        } else if (material.getMaterialType() == 21) {// 视频文字
            conf = new VideoText();
        } else if (isSpecialType(material.getMaterialType())) {
            conf = new Normal();
            ((Normal) conf).matrilIdInserver = material.getIdInServer();
            // The high-definition file wins whenever both it and the standard file are valid.
            if (ValidationUtils.isStringNotEmpty(material.hd_mp4_path) && FileUtil.isValidFile(AppConfig.storageRoot + material.hd_mp4_path)
                    ) { // 优先使用高清视频
                ConfBack confBack = new ConfBack();
                ((Normal) conf).setBack(confBack);
                confBack.setVideo(new ResourceFile(material.hd_mp4_path, 0, material.hd_mp4_etag));
                // This writes 5 seconds back onto the caller's Material, so the default stays on
                // that object after this call returns.
                if (material.getDuration() <= 0) {
                    // 视频长度未赋值，采用5s作为长度，按15帧率计算帧数
                    material.setDuration(5.f);
                }
                // The frame count is the duration times 15, truncated: 5 seconds gives 75 frames
                // and 2.4 seconds gives 36.
                confBack.setFrameCount((int) (material.getDuration() * 15.0f));
            } else if (ValidationUtils.isStringNotEmpty(material.mp4_path) && FileUtil.isValidFile(AppConfig.storageRoot + material.mp4_path)) {
                ConfBack confBack = new ConfBack();
                ((Normal) conf).setBack(confBack);
                confBack.setVideo(new ResourceFile(material.mp4_path, 0, material.mp4_etag));
                if (material.getDuration() <= 0) {
                    material.setDuration(5.f);
                }
                confBack.setFrameCount((int) (material.getDuration() * 15.0f));
            }
        }
        conf.setId(material.getMaterialCode());
        conf.setPath(material.getConfigPath());
        conf.setEtag(material.getConfigEtag());
        // logo_url takes precedence over getLogoPath. If both are empty, the conf's logo path is
        // left as it was, while the logo etag is copied either way.
        if (ValidationUtils.isStringNotEmpty(material.logo_url)) {
            conf.setLogoPath(material.logo_url);
        } else if (ValidationUtils.isStringNotEmpty(material.getLogoPath())) {
            conf.setLogoPath(material.getLogoPath());
        }
        conf.setLogoEtag(material.getLogoEtag());
        conf.setVersion(material.getRenderer());
        conf.setName(material.getName());
        conf.setCreateTime(DateUtils.formatDateTime(material.getCreatedAt()));
        return conf;
    }

    public static boolean isSpecialType(Integer materialType) {
        // The null check comes first because the Integer is unboxed in the comparisons below.
        if (materialType == null) return false;
        return materialType == 5 || materialType == 7 || materialType == 9;
    }

    public static Transition materialToTransition(final Material material) {
        if (material == null) {
            return null;
        }
        // Three material codes map to preset transitions built by TransitionPresets, and any other
        // code gets a plain Transition. materialToConf then overwrites the id, paths and names on
        // either kind.
        if (TransitionPresets.shanheiId.equals(material.getMaterialCode())) {
            return TransitionPresets.getInstance().buildShanheiTransition();
        } else if (TransitionPresets.shanbaiId.equals(material.getMaterialCode())) {
            return TransitionPresets.getInstance().buildShanbaiTransition();
        } else if (TransitionPresets.diehuaId.equals(material.getMaterialCode())) {
            return TransitionPresets.getInstance().buildDiehuaTransition();
        }
        return new Transition();
    }

    /**
     * 分发Conf类型
     */
    public static void dispatchConf(Conf conf, ResourceCollector collector) {
        // A null conf, or a subtype not listed here, matches no branch and leaves the collector
        // untouched.
        if (conf instanceof ScenarioText) {
            // 文字
            (ScenarioTextDownloader.getInstance()).checkScenarioText((ScenarioText) conf, collector);
        } else if (conf instanceof Normal) {
            // 常规
            (NormalDownloader.getInstance()).checkNormal((Normal) conf, collector);
        } else if (conf instanceof Cover) {
            // 封面
            (CoverDownloader.getInstance()).checkCover((Cover) conf, collector);
        } else if (conf instanceof Pfconf) {
            (PfconfDownloader.getInstance()).checkPfconf((Pfconf) conf, collector);
        } else if (conf instanceof Transition) {
            (TransitionDownloader.getInstance()).checkTransition((Transition) conf, collector);
        } else if (conf instanceof VideoText) {
            // 视频文字
            (VideoTextDownloader.getInstance()).checkVideoText((VideoText) conf, collector);
        } else if (conf instanceof GpuFilter) {
            // GpuFilter has no downloader, so the collector gets status 1 straight away.
            collector.setStatus(1);
        }
    }
}
