/*
 * Lazily builds and caches the default template descriptors for each short-film section, along
 * with the cloud config records they point to. Each get*Conf allocates its record if needed and
 * fills path, etag and cloud_code only while path is empty, so a path set elsewhere is kept. Each
 * template getter builds its item once from its conf, copying path and etag, using the etag as
 * code and reusing cloud_code. Later calls return the cached item even if the conf changes
 * afterwards. getNoneTemplate uses no conf, and the tail conf has no template getter here.
 */
package pelsario;

import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean.ShortFilmTemplateItemBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudTransitionInfo;

import app.config.AppConfig;
import app.util2.StringUtil;

public class TemplateConfigManager {
    /**
     * A lazily created singleton, built by getInstance.
     */
    public static TemplateConfigManager instance;
    /**
     * Each conf field stays null until its getter runs, which then fills in defaults while path is
     * empty.
     */
    public CloudConfInfo headConf;
    public CloudConfInfo photoConf;
    public CloudConfInfo normalConf;
    public CloudTransitionInfo transitionConf;
    public CloudConfInfo textConf;
    public CloudConfInfo tailConf;
    /**
     * Each template field stays null until its getter first builds it, and is then returned
     * unchanged.
     */
    public ShortFilmTemplateItemBean headTemplate = null;
    public ShortFilmTemplateItemBean photoTemplate = null;
    public ShortFilmTemplateItemBean normalTemplate = null;
    public ShortFilmTemplateItemBean textTemplate = null;
    public ShortFilmTemplateItemBean transitionTemplate = null;
    public ShortFilmTemplateItemBean noneTemplate = null;

    /**
     * Reads conf.path and conf.etag, so both must already be set. For example, "d0001" with path
     * "version/head_conf.json.gz" gives "d0001,version/head_conf.json.gz," followed by the etag.
     */
    public final String buildCloudCode(String code, CloudConfInfo conf) {
        return code + "," + conf.path + "," + conf.etag;
    }

    /**
     * Uses the same comma-joined format as buildCloudCode, for the transition info type.
     */
    public final String buildTransitionCloudCode(String code, CloudTransitionInfo conf) {
        return code + "," + conf.path + "," + conf.etag;
    }

    public static TemplateConfigManager getInstance() {
        if (instance == null) {
            synchronized (TemplateConfigManager.class) {
                if (instance == null) {
                    instance = new TemplateConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the other templates, both config_path and cloud_code are an empty string, code
     * repeats config_etag, and filter is set to null explicitly.
     */
    public ShortFilmTemplateItemBean getNoneTemplate() {
        if(noneTemplate != null) {
            return noneTemplate;
        }
        noneTemplate = new ShortFilmTemplateItemBean();
        noneTemplate.template_id = "d0011";
        noneTemplate.name = "无";
        String path = "";
        noneTemplate.config_path = path;
        noneTemplate.config_etag = "916e3aa32ebf481a7f2efea5b7064abc";
        String logo_path = "local/none_template_logo.png";
        noneTemplate.logo_path = logo_path;
        noneTemplate.logo_url = AppConfig.resolveUrl(logo_path);
        noneTemplate.code = noneTemplate.config_etag;
        noneTemplate.cloud_code = path;
        noneTemplate.filter = null;
        noneTemplate.available = true;
        noneTemplate.isLocal = true;
        return noneTemplate;
    }

    public ShortFilmTemplateItemBean getHeadTemplate() {
        if (headTemplate != null) {
            return headTemplate;
        }
        // The conf is fetched before the template is built, so its defaults are in place when
        // path, etag and cloud_code are copied.
        CloudConfInfo conf = getHeadConf();
        headTemplate = new ShortFilmTemplateItemBean();
        headTemplate.template_id = "d0001";
        headTemplate.name = "默认";
        headTemplate.config_path = conf.path;
        headTemplate.config_etag = conf.etag;
        String logo_path = "resources/express_logo/piantou2_logo.jpg";
        headTemplate.logo_path = logo_path;
        headTemplate.logo_url = AppConfig.resolveUrl(logo_path);
        headTemplate.code = conf.etag;
        headTemplate.cloud_code = conf.cloud_code;
        headTemplate.available = true;
        //所有片头，默认在本地
        headTemplate.isLocal = true;
        return headTemplate;
    }

    public CloudConfInfo getHeadConf() {
        if (headConf == null) {
            headConf = new CloudConfInfo();
        }
        // Path, etag and cloud_code are reset together. cloud_code comes last because
        // buildCloudCode reads the path and etag just assigned.
        if (StringUtil.isEmpty(headConf.path)) {
            headConf.path = "version/head_conf.json.gz";
            headConf.etag = "aa83b66e0251e6807c3c0b94d2f45db8";
            headConf.cloud_code = buildCloudCode("d0001", headConf);
        }
        return headConf;
    }

    public CloudConfInfo getPhotoConf() {
        if (photoConf == null) {
            photoConf = new CloudConfInfo();
        }
        if (StringUtil.isEmpty(photoConf.path)) {
            photoConf.path = "version/photo_conf.json.gz";
            photoConf.etag = "fbaf3f34eb6b24c89b61ccf96b0b6e5b";
            photoConf.cloud_code = buildCloudCode("d0003", photoConf);
        }
        return photoConf;
    }

    public ShortFilmTemplateItemBean getPhotoTemplate() {
        if (photoTemplate != null) {
            return photoTemplate;
        }
        // Works like the head template, and also sets the photo count range to 1 through 200.
        CloudConfInfo conf = getPhotoConf();
        photoTemplate = new ShortFilmTemplateItemBean();
        photoTemplate.template_id = "d0003";
        photoTemplate.name = "默认";
        photoTemplate.config_path = conf.path;
        photoTemplate.config_etag = conf.etag;
        String logo_path = "resources/express_logo/jingdian_logo.jpg";
        photoTemplate.logo_path = logo_path;
        photoTemplate.logo_url = AppConfig.resolveUrl(logo_path);
        photoTemplate.code = conf.etag;
        photoTemplate.cloud_code = conf.cloud_code;
        photoTemplate.photo_min_count = 1;
        photoTemplate.photo_max_count = 200;
        photoTemplate.available = true;
        //默认在本地
        photoTemplate.isLocal = true;
        return photoTemplate;
    }

    public CloudConfInfo getTailConf() {
        if (tailConf == null) {
            tailConf = new CloudConfInfo();
        }
        // Same default-filling rule as the other conf getters, under code "d0002".
        if (StringUtil.isEmpty(tailConf.path)) {
            tailConf.path = "version/tail_conf.json.gz";
            tailConf.etag = "6d356a863e6cc52023dbcda190b6d6f5";
            tailConf.cloud_code = buildCloudCode("d0002", tailConf);
        }
        return tailConf;
    }

    public CloudConfInfo getTextConf() {
        if (textConf == null) {
            textConf = new CloudConfInfo();
        }
        if (StringUtil.isEmpty(textConf.path)) {
            textConf.path = "version/text_conf.json.gz";
            textConf.etag = "681db987a6b3d114c956f560945f3d0e";
            textConf.cloud_code = buildCloudCode("d0004", textConf);
        }
        return textConf;
    }

    public ShortFilmTemplateItemBean getTextTemplate() {
        if (textTemplate != null) {
            return textTemplate;
        }
        CloudConfInfo conf = getTextConf();
        textTemplate = new ShortFilmTemplateItemBean();
        textTemplate.template_id = "d0004";
        textTemplate.name = "默认";
        textTemplate.config_path = conf.path;
        textTemplate.config_etag = conf.etag;
        String logo_path = "resources/express_logo/textbg0_logo.jpg";
        textTemplate.logo_path = logo_path;
        textTemplate.logo_url = AppConfig.resolveUrl(logo_path);
        textTemplate.code = conf.etag;
        textTemplate.cloud_code = conf.cloud_code;
        textTemplate.available = true;
        //默认在本地
        textTemplate.isLocal = true;
        return textTemplate;
    }

    public ShortFilmTemplateItemBean getTransitionTemplate() {
        if(transitionTemplate != null) {
            return transitionTemplate;
        }

        // Works like the other template getters, but takes its path, etag and cloud_code from the
        // transition info type.
        CloudTransitionInfo conf = getTransitionConf();
        transitionTemplate = new ShortFilmTemplateItemBean();
        transitionTemplate.template_id = "d0006";
        transitionTemplate.name = "无";
        transitionTemplate.config_path = conf.path;
        transitionTemplate.config_etag = conf.etag;
        String logo_path = "local/none_template_logo.png";
        transitionTemplate.logo_path = logo_path;
        transitionTemplate.logo_url = AppConfig.resolveUrl(logo_path);
        transitionTemplate.code = conf.etag;
        transitionTemplate.cloud_code = conf.cloud_code;
        transitionTemplate.available = true;
        //默认在本地
        transitionTemplate.isLocal = true;
        return transitionTemplate;
    }

    public CloudTransitionInfo getTransitionConf() {
        if (transitionConf == null) {
            transitionConf = new CloudTransitionInfo();
        }
        // Same default-filling rule as the other conf getters, but builds cloud_code with
        // buildTransitionCloudCode under "d0006".
        if (StringUtil.isEmpty(transitionConf.path)) {
            transitionConf.path = "version/transition_conf.json.gz";
            transitionConf.etag = "d2fc50961bb3e2edc18f09557c8ff21d";
            transitionConf.cloud_code = buildTransitionCloudCode("d0006", transitionConf);
        }
        return transitionConf;
    }

    public CloudConfInfo getNormalConf() {
        if(normalConf == null) {
            normalConf = new CloudConfInfo();
        }
        if (StringUtil.isEmpty(normalConf.path)) {
            normalConf.path = "version/normal_conf.json.gz";
            normalConf.etag = "1ea9c5044f98a242b62ae9a8eceaab8a";
            normalConf.cloud_code = buildCloudCode("d0005", normalConf);
        }
        return normalConf;
    }

    public ShortFilmTemplateItemBean getNormalTemplate() {
        if(normalTemplate != null) {
            return normalTemplate;
        }

        // Built from the normal conf under id "d0005", with the same logo path as the none and
        // transition templates.
        CloudConfInfo conf = getNormalConf();
        normalTemplate = new ShortFilmTemplateItemBean();
        normalTemplate.template_id = "d0005";
        normalTemplate.name = "无";
        normalTemplate.config_path = conf.path;
        normalTemplate.config_etag = conf.etag;
        String logo_path = "local/none_template_logo.png";
        normalTemplate.logo_path = logo_path;
        normalTemplate.logo_url = AppConfig.resolveUrl(logo_path);
        normalTemplate.code = conf.etag;
        normalTemplate.cloud_code = conf.cloud_code;
        normalTemplate.available = true;
        //默认在本地
        normalTemplate.isLocal = true;
        return normalTemplate;
    }
}
