/*
 * Keeps the app's server-driven settings in one shared object. The constructor loads each value
 * from MyPreference, falling back to the AppConfig hosts or to fixed defaults. Two entry points
 * merge a new server payload: updateFromJson takes a JSONObject and applyRealtimeSettings takes a
 * RealtimeSettingsBean. Each writes changed values back to preferences and caches the payload's
 * JSON under "app_settings" in AppSettingsCache. Both then finish with setConstConfig,
 * setColorvDomains, setAssistantIds and applyDomains, in that order. applyDomains pushes the hosts
 * and lists into HostConfig and ServerConfig and rebuilds the API client when the API domain
 * changed.
 */
package cn.galvivo.consts;

import android.text.TextUtils;

import analytics2.StatUtil;

import api.ApiClient;

import app.config.ApiUrls;
import app.config.AppConfig;
import app.evvivo.EvvivoUpdater;
import app.util2.AppSettingsCache;
import app.util2.JsonUtils;
import app.util2.StringUtils;

import cn.galvivo.bean.HomeTabsInfo;
import cn.galvivo.bean.eventbus.RefreshTabsEvent;
import cn.galvivo.network.MMKVHelper;
import cn.galvivo.network.bean.ConstConfigBean;
import cn.galvivo.network.bean.HttpDnsConfigBean;
import cn.galvivo.network.bean.RealtimeSettingsBean;
import cn.galvivo.network.bean.SensorBean;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.RenderConfigUtils;
import cn.galvivo.util.SettingPreference;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.CollectionUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import hosts.HostConfig;

import network.HttpDnsManager;
import network.RetrofitProvider;
import network.ServerConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and mutable. Preference-backed fields are read once, in the constructor, so a
 * preference written elsewhere is not seen here until a new instance is built. The small getters
 * and setters further down skip the fields and hit the preference keys directly on every call.
 */
public class Settings {

    /**
     * Set lazily by getInstance. The constructor is public, so a Settings built with new reads the
     * same preferences but is a different object from this shared one.
     */
    public static Settings instance;

    /**
     * API host list. It starts from "colorv_domains" or AppConfig.apiHosts, is replaced only by
     * setColorvDomains with a non-empty list that differs, and goes to ServerConfig.setServerList.
     */
    public volatile ArrayList<String> colorvDomains;
    /**
     * Held in memory only; no preference backs it, so it is false again in every new process.
     */
    public boolean firstRunDone;
    /**
     * Loaded from and written to "home_page_setting"; defaults to 0.
     */
    public int homePageSetting;
    /** The home page's mode the server sets (home_page_setting: 0 or 1), which the home live pages read. */
    public int getHomeMode() {
        return homePageSetting;
    }
    /** The home live tab's mode the server sets (live_tab_mode: 1 the live channel page NewLiveFragment, else the digest page), kept as the others are. */
    public int getLiveTabMode() {
        // Reads the preference on each call instead of a field, because updateFromJson stores
        // "live_tab_mode" only in preferences; 0 when never written.
        return MyPreference.INSTANCE.getAttributeInt("live_tab_mode", 0);
    }
    /** The home tab's page to open on (a tab name), and whether the last page shown is opened instead (1). */
    public String defaultHomeTab;
    public int rememberHomePage;
    /**
     * In-memory flag only, changed through setRedPointShown.
     */
    public boolean redPointShown;
    /**
     * Loaded from "assistant_ids". When it is empty, getAssistantIds fills it in place with
     * built-in ids, so readers should go through that getter.
     */
    public volatile ArrayList<String> assistantIds;
    /**
     * This field and the other plus flotage fields are set together, only when a "plus_flotage"
     * object has logo_url, is_secondary and type.
     */
    public String plusFlotageLogoUrl;
    /**
     * Not loaded in the constructor, so it stays 0 until a payload carries "new_user". getNewUser
     * reads the preference instead, which survives restarts.
     */
    public int newUser = 0;
    public String plusFlotageIconUrl;
    public String plusFlotageType;
    public int isSecondary;
    /**
     * Written from "store_last" in updateFromJson but not read back in the constructor, so it is 0
     * after each restart until the next payload.
     */
    public int storeLast = 0;
    /**
     * This flag and the five below it live in memory only and are changed only through their
     * setters.
     */
    public boolean showNotice = false;
    public boolean autoPlayEnabled;
    public boolean hasNewVersion;
    public boolean hasUnreadNotice;
    public boolean hasNewMessage;
    public boolean adsEnabled;
    /**
     * The last server payload. updateFromJson swaps in the incoming object, while
     * applyRealtimeSettings adds keys to the current one; after either, its text is cached under
     * "app_settings".
     */
    public JSONObject configJson = new JSONObject();
    /**
     * Stored under "settings_media_muxer", while the payload key is "media_muxer"; the constructor
     * reads the stored key.
     */
    public boolean mediaMuxer;
    public int loginHistory;
    public boolean androidShowLive;
    /** Paying through another person on the VIP order page; no server setting turns it on. */
    public boolean othersPayEnabled;
    /**
     * Null unless the stored or received JSON has all three of ForegroundDecode, BackgroundDecode
     * and UserDecode. These map to previewMode, decodeMode and exportMode in that order.
     */
    public RenderConfigUtils.RenderConfig videoParam;
    /**
     * Built the same way as videoParam, from "colorv_album_param" or the payload's "album_param".
     */
    public RenderConfigUtils.RenderConfig albumParam;
    public int forcedLogin;
    public int videoPage;
    public int makeVideoLogin;
    public int plusStyle;
    /**
     * Loaded from "settings_cdn_bj_url", with AppConfig.cdnHostAlt when the stored value is empty.
     */
    public String cdnBjUrl;
    public int vipCenterPage;
    public String loginTopImgUrl;
    /**
     * Main API host. A stored empty value falls back to AppConfig.apiHost. applyDomains changes it
     * and persists it; setColorvDomain changes it in memory only.
     */
    public String colorvDomain;
    public String webDomain;
    public String searchDomain;
    /**
     * Unlike the other domains, a stored empty string is kept as is, with no fallback.
     */
    public String statsDomain;
    public StatConfig statsConfig;
    public SensorBean sensorConfig;
    /**
     * The last server_time received. It is set by both update paths, and each of them also
     * recomputes serverTimeOffset.
     */
    public long serverTime;
    /**
     * Local clock minus serverTime. For example, a local reading of 1000500 with server_time
     * 1000000 gives an offset of 500.
     */
    public long serverTimeOffset;
    public int draftBoxAbtest;
    /**
     * Not loaded in the constructor, so it stays 0 until "report_jira_bug" arrives.
     */
    public int reportJiraBug;
    public int teenagerMode;
    public String cdnUrl;
    /**
     * setConstConfig passes it to HttpDnsManager.setCacheMode. updateFromJson persists it;
     * applyRealtimeSettings only assigns it and adds it to configJson.
     */
    public int httpDnsType;
    /**
     * Written to "home_page_name" but not read back in the constructor, so it is null after a
     * restart until a payload sets it.
     */
    public String homePageName;
    /**
     * Copied from the const config bean on load and on every setConstConfig call, including when
     * the bean's key is null.
     */
    public String constConfigKey;
    /**
     * Taken from the const config when one is stored, else from "encrypt_uri_list".
     * applyToGlobalConfig hands it to ServerConfig.setHostList.
     */
    public volatile ArrayList<String> encryptUriList;
    /**
     * Same sources as encryptUriList, with key "trace_white_event". It goes to
     * ServerConfig.setIpList.
     */
    public volatile ArrayList<String> traceWhiteEvents;
    /**
     * Comes only from the const config bean, so it is null until one is stored or received.
     */
    public HttpDnsConfigBean httpDnsConfig;
    /**
     * Stored whole as JSON under "const_config". The constructor parses it back and prefers its
     * lists over the separately stored list keys.
     */
    public ConstConfigBean constConfig;
    public int mainBottomIndexCache;

    /**
     * The first call constructs the instance, which reads every stored value; later calls return
     * the same object.
     */
    public static Settings getInstance() {
        if (instance == null) {
            synchronized (Settings.class) {
                if (instance == null) {
                    instance = new Settings();
                }
            }
        }
        return instance;
    }

    public boolean isRedPointShown() {
        return redPointShown;
    }

    public boolean isOthersPayEnabled() {
        return othersPayEnabled;
    }

    /** The privacy prompt is due while the user has not agreed to the policy. */
    public boolean needShowPrivacy() {
        return !MyPreference.INSTANCE.isAgreePolicy();
    }

    /**
     * The constructor replaces all three defaults with stored values or the StatUtil defaults, so
     * these literals matter only for a StatConfig built elsewhere.
     */
    public static class StatConfig {
        public String url = "";
        public int interval = 30;
        public int count = 10;
    }

    /**
     * Plain holder of editing limits with fixed defaults. The HD size 1704 is twice the normal
     * videoDefine of 852.
     */
    public static class UserConfig {
        public int albumPhotoMax = 30;
        public int albumDefine = 480;// 上传的图片大小

        public int videoPhotoMax = 20;
        public int videoLengthMax = 300;
        public int videoDefine = 852;
        public int videoDefineHD = 1704;
        public float fRfConstant = 18f;

        public int createMaxLimit = 600;// 创建视频限制时长
        public int ssvip_create_video_limit = 600;// ssvip创建视频限制时长
        public int ssvip_share_video_limit = 600;// ssvip分享视频限制时长

        public int shootVideoMin = 3;//视频拍摄最小时间,s
        public int shootVideoMax = 15;//视频拍摄最大时间,s

        public int albumNewPhotoLimit = 100;//素材页新增图片预览数量
        public int albumNewVideoMin = 3;//素材页新增视频预览时间下限,s
        public int albumNewVideoMax = 600;//素材页新增视频预览时间上限,s
    }


    /**
     * Each domain is read with its AppConfig default and then checked again. A stored empty string
     * is returned in place of the default, so without the second check an empty host would
     * survive.
     */
    public Settings() {
        colorvDomain = MyPreference.INSTANCE.getAttributeString("colorv_domain", AppConfig.apiHost);
        if (ValidationUtils.isStringEmpty(colorvDomain)) {
            colorvDomain = AppConfig.apiHost;
        }
        webDomain = MyPreference.INSTANCE.getAttributeString("web_domain", AppConfig.webHost);
        if (ValidationUtils.isStringEmpty(webDomain)) {
            webDomain = AppConfig.webHost;
        }
        cdnUrl = MyPreference.INSTANCE.getAttributeString("settings_cdn_url", AppConfig.cdnHost);
        if (ValidationUtils.isStringEmpty(cdnUrl)) {
            cdnUrl = AppConfig.cdnHost;
        }
        cdnBjUrl = MyPreference.INSTANCE.getAttributeString("settings_cdn_bj_url", AppConfig.cdnHostAlt);
        if (ValidationUtils.isStringEmpty(cdnBjUrl)) {
            cdnBjUrl = AppConfig.cdnHostAlt;
        }
        searchDomain = MyPreference.INSTANCE.getAttributeString("settings_search_domain", AppConfig.apiHost);
        if (ValidationUtils.isStringEmpty(searchDomain)) {
            searchDomain = AppConfig.apiHost;
        }
        statsDomain = MyPreference.INSTANCE.getAttributeString("colorv_stats_domain", "http://stats.example");

        // The default is AppConfig.apiHosts turned into JSON, so the stored value and the fallback
        // both go through parseStringList.
        String jsonStr = MyPreference.INSTANCE.getAttributeString("colorv_domains", NumberFormatUtil.toJsonString(AppConfig.apiHosts));
        if (jsonStr != null) {
            colorvDomains = NumberFormatUtil.parseStringList(jsonStr);
        } else {
            colorvDomains = new ArrayList<>();
        }

        // A stored const config wins. It supplies both lists, and a null list inside it becomes an
        // empty list. The separate "encrypt_uri_list" and "trace_white_event" keys are read only
        // when no const config was stored or it failed to parse.
        String constConfigJson = MyPreference.INSTANCE.getAttributeString("const_config", null);
        if (!TextUtils.isEmpty(constConfigJson)) {
            constConfig = JsonUtils.fromJsonString(constConfigJson, ConstConfigBean.class);
        }
        if (constConfig != null) {
            constConfigKey = constConfig.const_config_key;
            httpDnsConfig = constConfig.http_dns_config;
            if (constConfig.encrypt_uri_list != null) {
                encryptUriList = constConfig.encrypt_uri_list;
            } else {
                encryptUriList = new ArrayList<>();
            }
            if (constConfig.trace_white_event != null) {
                traceWhiteEvents = constConfig.trace_white_event;
            } else {
                traceWhiteEvents = new ArrayList<>();
            }
        } else {
            String jsonStrEncryptUriList = MyPreference.INSTANCE.getAttributeString("encrypt_uri_list", null);
            if (!TextUtils.isEmpty(jsonStrEncryptUriList)) {
                encryptUriList = NumberFormatUtil.parseStringList(jsonStrEncryptUriList);
            } else {
                encryptUriList = new ArrayList<>();
            }
            String jsonStrTraceWhiteEvent = MyPreference.INSTANCE.getAttributeString("trace_white_event", null);
            if (!TextUtils.isEmpty(jsonStrTraceWhiteEvent)) {
                traceWhiteEvents = NumberFormatUtil.parseStringList(jsonStrTraceWhiteEvent);
            } else {
                traceWhiteEvents = new ArrayList<>();
            }
        }

        // Left empty when nothing is stored; getAssistantIds fills defaults later.
        String jsonStrAssistantIds = MyPreference.INSTANCE.getAttributeString("assistant_ids", null);
        if (!TextUtils.isEmpty(jsonStrAssistantIds)) {
            assistantIds = NumberFormatUtil.parseStringList(jsonStrAssistantIds);
        } else {
            assistantIds = new ArrayList<>();
        }

        // Flags and modes default to false or 0 when never stored.
        mediaMuxer = MyPreference.INSTANCE.getAttributeBoolean("settings_media_muxer", false);
        androidShowLive = MyPreference.INSTANCE.getAttributeBoolean("android_is_show_live", false);
        httpDnsType = MyPreference.INSTANCE.getAttributeInt("http_dns_type", 0);
        makeVideoLogin = MyPreference.INSTANCE.getAttributeInt("make_video_login", 0);
        forcedLogin = MyPreference.INSTANCE.getAttributeInt("forced_login", 0);
        videoPage = MyPreference.INSTANCE.getAttributeInt("video_page", 0);
        mainBottomIndexCache = MyPreference.INSTANCE.getAttributeInt("main_bottom_index_cache", 0);
        vipCenterPage = MyPreference.INSTANCE.getAttributeInt("vip_center_page", 0);
        plusStyle = MyPreference.INSTANCE.getAttributeInt("plus_style", 0);
        draftBoxAbtest = MyPreference.INSTANCE.getAttributeInt("draft_box_abtest", 0);
        loginHistory = MyPreference.INSTANCE.getAttributeInt("login_history", 0);
        homePageSetting = MyPreference.INSTANCE.getAttributeInt("home_page_setting", 0);
        defaultHomeTab = MyPreference.INSTANCE.getAttributeString("default_home_tab", "");
        rememberHomePage = MyPreference.INSTANCE.getAttributeInt("remember_home_page", 0);
        plusFlotageLogoUrl = MyPreference.INSTANCE.getAttributeString("plus_flotage_logo_url", "");
        plusFlotageIconUrl = MyPreference.INSTANCE.getAttributeString("plus_flotage_icon_url", "");
        plusFlotageType = MyPreference.INSTANCE.getAttributeString("plus_flotage_type", "");
        isSecondary = MyPreference.INSTANCE.getAttributeInt("is_secondary", 0);
        teenagerMode = MyPreference.INSTANCE.getAttributeInt("teenager_mode", 0);

        // When nothing is stored, each stats value falls back to the matching StatUtil default.
        statsConfig = new StatConfig();
        statsConfig.url = MyPreference.INSTANCE.getAttributeString("STATS_URL_KEY", StatUtil.getAppKey());
        statsConfig.interval = MyPreference.INSTANCE.getAttributeInt("STATS_INTERVEL_KEY", StatUtil.getSessionTimeout());
        statsConfig.count = MyPreference.INSTANCE.getAttributeInt("STATS_COUNT_KEY", StatUtil.getFlushThreshold());

        // The default sensors URL is built from ApiUrls.baseUrl at construction time, so a later
        // domain change does not alter it unless a payload sets "sensors".
        sensorConfig = new SensorBean();
        sensorConfig.url = MyPreference.INSTANCE.getAttributeString("SENSORS_URL_KEY", ApiUrls.baseUrl + "/community_data_event/api/gp?project=" + "demo");
        sensorConfig.interval = MyPreference.INSTANCE.getAttributeInt("SENSORS_INTERVEL_KEY", 10000);
        sensorConfig.count = MyPreference.INSTANCE.getAttributeInt("SENSORS_COUNT_KEY", 100);
        sensorConfig.disable_sdk = MyPreference.INSTANCE.getAttributeBoolean("SENSORS_DISABLE_SDK_KEY", false);
        sensorConfig.enable_heat_map = MyPreference.INSTANCE.getAttributeBoolean("SENSORS_ENABLE_HEAT_MAP_KEY", true);
        sensorConfig.enable_visualized = MyPreference.INSTANCE.getAttributeBoolean("SENSORS_ENABLE_VISUALIZED_KEY", true);


        // With no usable stats URL, it is derived from the API host: a host D gives D + "/stats".
        if (!StringUtils.isNotEmpty(statsConfig.url)) {
            statsConfig.url = colorvDomain + "/stats";
        }

        // A stored object missing any of the three keys leaves videoParam null. Text that is not
        // valid JSON is logged and also leaves it null.
        String videoParam = MyPreference.INSTANCE.getAttributeString("colorv_video_param", null);
        if (!TextUtils.isEmpty(videoParam)) {
            try {
                JSONObject videoParamJson = new JSONObject(videoParam);
                if (videoParamJson.has("ForegroundDecode") && videoParamJson.has("BackgroundDecode") && videoParamJson.has("UserDecode")) {
                    this.videoParam = new RenderConfigUtils.RenderConfig();
                    this.videoParam.previewMode = videoParamJson.optString("ForegroundDecode");
                    this.videoParam.decodeMode = videoParamJson.optString("BackgroundDecode");
                    this.videoParam.exportMode = videoParamJson.optString("UserDecode");
                }
            } catch (JSONException e) {
                LogUtil.error(e);
            }
        }

        // Same rules as the video parameters above.
        String albumParam = MyPreference.INSTANCE.getAttributeString("colorv_album_param", null);
        if (!TextUtils.isEmpty(albumParam)) {
            try {
                JSONObject albumParamJson = new JSONObject(albumParam);
                if (albumParamJson.has("ForegroundDecode") && albumParamJson.has("BackgroundDecode") && albumParamJson.has("UserDecode")) {
                    this.albumParam = new RenderConfigUtils.RenderConfig();
                    this.albumParam.previewMode = albumParamJson.optString("ForegroundDecode");
                    this.albumParam.decodeMode = albumParamJson.optString("BackgroundDecode");
                    this.albumParam.exportMode = albumParamJson.optString("UserDecode");
                }
            } catch (JSONException e) {
                LogUtil.error(e);
            }
        }
    }

    /**
     * Null is ignored. The list is replaced when the current one is empty or has different
     * contents. An empty argument against a non-empty current list also counts as different, so
     * the current list becomes empty. The current list is written back every time, even when
     * unchanged.
     */
    public final void setAssistantIds(ArrayList<String> ids) {
        if (ids == null) {
            return;
        }
        if (CollectionUtils.isEmpty(assistantIds) || !CollectionUtils.isEqualCollection(assistantIds, ids)) {
            assistantIds = ids;
        }
        MyPreference.INSTANCE.setAttributeString("assistant_ids", NumberFormatUtil.listToString(assistantIds));
    }

    /**
     * Null is ignored, so a payload without a const config keeps the previous one. The bean is
     * persisted whole so the constructor can restore it. Nested fields are replaced only when
     * non-null. httpDnsType must already hold its new value, because it is pushed to
     * HttpDnsManager here; both update paths set it before calling this.
     */
    public final void setConstConfig(ConstConfigBean bean) {
        if (bean == null) {
            return;
        }
        constConfig = bean;
        String configString = JsonUtils.toJson2(bean);
        MyPreference.INSTANCE.setAttributeString("const_config", configString);
        constConfigKey = constConfig.const_config_key;
        if (constConfig.http_dns_config != null) {
            httpDnsConfig = constConfig.http_dns_config;
        }
        if (constConfig.encrypt_uri_list != null) {
            encryptUriList = constConfig.encrypt_uri_list;
        }
        if (constConfig.trace_white_event != null) {
            traceWhiteEvents = constConfig.trace_white_event;
        }
        HttpDnsManager.getInstance().setConfig(httpDnsConfig);
        HttpDnsManager.getInstance().setCacheMode(httpDnsType);
    }

    /**
     * Typed counterpart of updateFromJson. It adds keys to the existing configJson instead of
     * replacing it. http_dns_type and server_time are applied even when absent, so a server_time
     * of 0 makes serverTimeOffset equal the current local time.
     */
    public void applyRealtimeSettings(RealtimeSettingsBean realTimeConfig) {
        if (realTimeConfig == null) {
            return;
        }
        httpDnsType = realTimeConfig.http_dns_type;
        serverTime = realTimeConfig.server_time;
        serverTimeOffset = System.currentTimeMillis() - serverTime;
        // A JSON failure in this block is printed and the block stops, but the setters after it
        // still run.
        try {
            if (!TextUtils.isEmpty(realTimeConfig.colorv_domain)) {
                configJson.put("colorv_domain", realTimeConfig.colorv_domain);
            }
            if (!TextUtils.isEmpty(realTimeConfig.web_domain)) {
                configJson.put("web_domain", realTimeConfig.web_domain);
            }

            if (!TextUtils.isEmpty(realTimeConfig.cdn_url)) {
                configJson.put("cdn_url", realTimeConfig.cdn_url);
            }

            if (!TextUtils.isEmpty(realTimeConfig.cdn_bj_url)) {
                configJson.put("cdn_bj_url", realTimeConfig.cdn_bj_url);
            }

            // An empty list is still cached as an empty array, although setColorvDomains below
            // ignores an empty list.
            if (realTimeConfig.colorv_domains != null) {
                JSONArray domainsJsonArr = new JSONArray();
                for (String domains : realTimeConfig.colorv_domains) {
                    domainsJsonArr.put(domains);
                }
                configJson.put("colorv_domains", domainsJsonArr);
            }
            if (realTimeConfig.assistant_ids != null) {
                JSONArray assistantIdsJsonArr = new JSONArray();
                for (String ids : realTimeConfig.assistant_ids) {
                    assistantIdsJsonArr.put(ids);
                }
                configJson.put("assistant_ids", assistantIdsJsonArr);
            }

            // The bean is turned into text and then into a JSONObject so the cache holds a nested
            // object rather than a quoted string.
            if (null != realTimeConfig.const_config) {
                String resultParam = JsonUtils.toJson2(realTimeConfig.const_config);
                if (!TextUtils.isEmpty(resultParam)) {
                    JSONObject constConfigJson = new JSONObject(resultParam);
                    configJson.put("const_config", constConfigJson);
                }
            }

            // The evvivo entry is cached only when version, etag and URL are all non-empty.
            if (null != realTimeConfig.evvivo_config
                    && !TextUtils.isEmpty(realTimeConfig.evvivo_config.bundle_version)
                    && !TextUtils.isEmpty(realTimeConfig.evvivo_config.bundle_etag)
                    && !TextUtils.isEmpty(realTimeConfig.evvivo_config.bundle_url)) {
                JSONObject evvivoConfigJson = new JSONObject();
                evvivoConfigJson.put("bundle_version", realTimeConfig.evvivo_config.bundle_version);
                evvivoConfigJson.put("bundle_etag", realTimeConfig.evvivo_config.bundle_etag);
                evvivoConfigJson.put("bundle_url", realTimeConfig.evvivo_config.bundle_url);
                configJson.put("evvivo_config", evvivoConfigJson);
            }

            // Always written, so the cached settings carry the type even when it is 0.
            configJson.put("http_dns_type", realTimeConfig.http_dns_type);

            String configStr = configJson.toString();
            if (!TextUtils.isEmpty(configStr)) {
                AppSettingsCache.INSTANCE.putString("app_settings", configStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the etag is compared with the local key here, so a download starts even when the
        // entry above was not cached. TextUtils.equals treats two nulls as equal and null against
        // a value as different.
        if (null != realTimeConfig.evvivo_config
                && !TextUtils.equals(realTimeConfig.evvivo_config.bundle_etag, MMKVHelper.INS.getLocalKey())) {
            EvvivoUpdater.INSTANCE.downloadEvvivoZip(
                    realTimeConfig.evvivo_config.bundle_url,
                    realTimeConfig.evvivo_config.bundle_etag, true);
        }
        // Order matters. The const config goes to HttpDnsManager first, then the lists are
        // updated, and applyDomains runs last. applyDomains pushes those lists to ServerConfig
        // through applyToGlobalConfig, so calling it earlier would push stale lists.
        setConstConfig(realTimeConfig.const_config);
        setColorvDomains(realTimeConfig.colorv_domains);
        setAssistantIds(realTimeConfig.assistant_ids);
        applyDomains(realTimeConfig.colorv_domain, realTimeConfig.web_domain, realTimeConfig.cdn_url, realTimeConfig.cdn_bj_url);
    }

    /**
     * Null and empty lists are ignored, unlike setAssistantIds. The list is persisted only when
     * its contents differ from the current list.
     */
    public final void setColorvDomains(ArrayList<String> list) {
        if (list == null) {
            return;
        }
        if (!CollectionUtils.isEmpty(list) && !CollectionUtils.isEqualCollection(list, colorvDomains)) {
            colorvDomains = list;
            MyPreference.INSTANCE.setAttributeString("colorv_domains", NumberFormatUtil.listToString(colorvDomains));
        }
    }

    /**
     * Copies the four hosts into HostConfig. The lists go to ServerConfig in a fixed mapping:
     * domains to servers, encrypt URIs to hosts, trace events to IPs, assistant ids to domains.
     * The getters turn null lists into empty ones, and getAssistantIds may add the built-in ids.
     */
    public void applyToGlobalConfig() {
        HostConfig.colorvDomain = colorvDomain;
        HostConfig.webDomain = webDomain;
        HostConfig.cdnUrl = cdnUrl;
        HostConfig.cdnBjUrl = cdnBjUrl;
        final ServerConfig serverConfig = ServerConfig.instance;
        serverConfig.setServerList(getColorvDomains());
        serverConfig.setHostList(getEncryptUriList());
        serverConfig.setIpList(getTraceWhiteEvents());
        serverConfig.setDomainList(getAssistantIds());
        serverConfig.updateServers(colorvDomain, webDomain, cdnUrl, cdnBjUrl);
    }

    /**
     * Domains, the two lists and the const config are gathered into locals and applied only at the
     * end, through the shared setters. Every other key is applied and persisted as soon as it is
     * read. A key with the wrong type throws JSONException and stops the method, leaving earlier
     * keys applied and skipping the final steps.
     */
    public void updateFromJson(JSONObject newSettings) throws JSONException {
        if (newSettings == null) {
            return;
        }
        // The caller's object is kept by reference. The const_config put further down therefore
        // also changes the caller's object.
        configJson = newSettings;
        String newColorvDomain = colorvDomain;
        String newWebDomain = webDomain;
        String newCdnUrl = cdnUrl;
        String newCdnBjUrl = cdnBjUrl;
        ConstConfigBean tmpCostConfig = constConfig;
        ArrayList<String> newColorvDomains = colorvDomains;
        ArrayList<String> newAssistantIds = assistantIds;

        if (newSettings.has("colorv_domain")) {
            newColorvDomain = newSettings.getString("colorv_domain");
        }
        if (newSettings.has("web_domain")) {
            newWebDomain = newSettings.getString("web_domain");
        }

        if (newSettings.has("cdn_url")) {
            newCdnUrl = newSettings.getString("cdn_url");
        }
        if (newSettings.has("cdn_bj_url")) {
            newCdnBjUrl = newSettings.getString("cdn_bj_url");
        }

        // A missing, non-array or empty "colorv_domains" keeps the current list.
        if (newSettings.has("colorv_domains")) {
            JSONArray jsonArray = newSettings.optJSONArray("colorv_domains");
            if (jsonArray != null && jsonArray.length() > 0) {
                newColorvDomains = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String domain = jsonArray.getString(i);
                    newColorvDomains.add(domain);
                }
            }
        }
        if (newSettings.has("assistant_ids")) {
            JSONArray jsonArray = newSettings.optJSONArray("assistant_ids");
            if (jsonArray != null && jsonArray.length() > 0) {
                newAssistantIds = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String domain = jsonArray.getString(i);
                    newAssistantIds.add(domain);
                }
            }
        }

        // A "const_config" that is not an object keeps the current bean.
        if (newSettings.has("const_config")) {
            JSONObject constJson = newSettings.optJSONObject("const_config");
            if (constJson != null) {
                tmpCostConfig = JsonUtils.fromJsonObject(constJson, ConstConfigBean.class);
            }
        }



        if (newSettings.has("search_domain")) {
            searchDomain = newSettings.getString("search_domain");
            MyPreference.INSTANCE.setAttributeString("settings_search_domain", searchDomain);
        }
        if (newSettings.has("colorv_stats_domain")) {
            statsDomain = newSettings.getString("colorv_stats_domain");
            MyPreference.INSTANCE.setAttributeString("colorv_stats_domain", statsDomain);
        }
        // Stored in SettingPreference, not MyPreference, and kept in no field.
        if (newSettings.has("landing_page")) {
            int landingPage = newSettings.getInt("landing_page");
            SettingPreference.INSTANCE.setAttributeInt("landing_page", landingPage);
        }

        // Offset works as in applyRealtimeSettings: local time minus server_time.
        if (newSettings.has("server_time")) {
            serverTime = newSettings.getLong("server_time");
            serverTimeOffset = System.currentTimeMillis() - serverTime;
        }

        // Stored only in preferences and read through getBackBtnFlag.
        if (newSettings.has("back_btn_flag")) {
            int flag = newSettings.getInt("back_btn_flag");
            MyPreference.INSTANCE.setAttributeInt("back_btn_flag", flag);
        }

        if (newSettings.has("new_user")) {
            newUser = newSettings.getInt("new_user");
            MyPreference.INSTANCE.setAttributeInt("new_user", newUser);
        }

        if (newSettings.has("store_last")) {
            storeLast = newSettings.getInt("store_last");
            MyPreference.INSTANCE.setAttributeInt("store_last", storeLast);
        }

        if (newSettings.has("media_muxer")) {
            mediaMuxer = OrmliteUtils.getBoolean(newSettings, "media_muxer");
            MyPreference.INSTANCE.setAttributeBoolean("settings_media_muxer", mediaMuxer);
        }

        // getJSONObject throws when "stats" is not an object. An empty url is ignored, while
        // interval and count are taken as given.
        if (newSettings.has("stats")) {
            JSONObject statsJo = newSettings.getJSONObject("stats");
            LogUtil.debug("Settings", "statsConfig:" + statsJo);
            if (statsJo.has("url")) {
                String urlStr = statsJo.optString("url");
                if (StringUtils.isNotEmpty(urlStr)) {
                    statsConfig.url = urlStr;
                    MyPreference.INSTANCE.setAttributeString("STATS_URL_KEY", statsConfig.url);
                }
            }
            if (statsJo.has("interval")) {
                statsConfig.interval = statsJo.getInt("interval");
                MyPreference.INSTANCE.setAttributeInt("STATS_INTERVEL_KEY", statsConfig.interval);
            }
            if (statsJo.has("count")) {
                statsConfig.count = statsJo.getInt("count");
                MyPreference.INSTANCE.setAttributeInt("STATS_COUNT_KEY", statsConfig.count);
            }
        }
        // Same pattern as stats. Each value is written under the SENSORS_* key the constructor
        // reads back.
        if (newSettings.has("sensors")) {
            JSONObject sensorsJo = newSettings.getJSONObject("sensors");
            if (sensorsJo.has("url")) {
                String urlStr = sensorsJo.optString("url");
                if (StringUtils.isNotEmpty(urlStr)) {
                    sensorConfig.url = urlStr;
                    MyPreference.INSTANCE.setAttributeString("SENSORS_URL_KEY", sensorConfig.url);
                }
            }
            if (sensorsJo.has("interval")) {
                sensorConfig.interval = sensorsJo.getInt("interval");
                MyPreference.INSTANCE.setAttributeInt("SENSORS_INTERVEL_KEY", sensorConfig.interval);
            }
            if (sensorsJo.has("count")) {
                sensorConfig.count = sensorsJo.getInt("count");
                MyPreference.INSTANCE.setAttributeInt("SENSORS_COUNT_KEY", sensorConfig.count);
            }

            if (sensorsJo.has("disable_sdk")) {
                sensorConfig.disable_sdk = sensorsJo.getBoolean("disable_sdk");
                MyPreference.INSTANCE.setAttributeBoolean("SENSORS_DISABLE_SDK_KEY", sensorConfig.disable_sdk);
            }
            if (sensorsJo.has("enable_heat_map")) {
                sensorConfig.enable_heat_map = sensorsJo.getBoolean("enable_heat_map");
                MyPreference.INSTANCE.setAttributeBoolean("SENSORS_ENABLE_HEAT_MAP_KEY", sensorConfig.enable_heat_map);
            }
            if (sensorsJo.has("enable_visualized")) {
                sensorConfig.enable_visualized = sensorsJo.getBoolean("enable_visualized");
                MyPreference.INSTANCE.setAttributeBoolean("SENSORS_ENABLE_VISUALIZED_KEY", sensorConfig.enable_visualized);
            }
        }

        if (newSettings.has("android_is_show_live")) {
            androidShowLive = OrmliteUtils.getBoolean(newSettings, "android_is_show_live");
            MyPreference.INSTANCE.setAttributeBoolean("android_is_show_live", androidShowLive);
        }

        if (newSettings.has("video_page")) {
            videoPage = newSettings.getInt("video_page");
            MyPreference.INSTANCE.setAttributeInt("video_page", videoPage);
        }

        if (newSettings.has("make_video_login")) {
            makeVideoLogin = newSettings.getInt("make_video_login");
            MyPreference.INSTANCE.setAttributeInt("make_video_login", makeVideoLogin);
        }

        // Held in memory only, so it is null after a restart until a payload sets it.
        if (newSettings.has("login_top_img_url")) {
            loginTopImgUrl = newSettings.getString("login_top_img_url");
        }

        // Persisted as the object's text so the constructor can rebuild it. An object missing any
        // key leaves the previous parameters in place.
        if (newSettings.has("video_param")) {
            JSONObject videoParamJson = newSettings.optJSONObject("video_param");
            if (videoParamJson != null && videoParamJson.has("ForegroundDecode") && videoParamJson.has("BackgroundDecode") && videoParamJson.has("UserDecode")) {
                videoParam = new RenderConfigUtils.RenderConfig();
                videoParam.previewMode = videoParamJson.optString("ForegroundDecode");
                videoParam.decodeMode = videoParamJson.optString("BackgroundDecode");
                videoParam.exportMode = videoParamJson.optString("UserDecode");
                MyPreference.INSTANCE.setAttributeString("colorv_video_param", videoParamJson.toString());
            }
        }

        if (newSettings.has("album_param")) {
            JSONObject albumParamJson = newSettings.optJSONObject("album_param");
            if (albumParamJson != null && albumParamJson.has("ForegroundDecode") && albumParamJson.has("BackgroundDecode") && albumParamJson.has("UserDecode")) {
                albumParam = new RenderConfigUtils.RenderConfig();
                albumParam.previewMode = albumParamJson.optString("ForegroundDecode");
                albumParam.decodeMode = albumParamJson.optString("BackgroundDecode");
                albumParam.exportMode = albumParamJson.optString("UserDecode");
                MyPreference.INSTANCE.setAttributeString("colorv_album_param", albumParamJson.toString());
            }
        }

        if (newSettings.has("forced_login")) {
            forcedLogin = newSettings.getInt("forced_login");
            MyPreference.INSTANCE.setAttributeInt("forced_login", forcedLogin);
        }

        if (newSettings.has("main_bottom_index_cache")) {
            mainBottomIndexCache = newSettings.getInt("main_bottom_index_cache");
            MyPreference.INSTANCE.setAttributeInt("main_bottom_index_cache", mainBottomIndexCache);
        }

        if (newSettings.has("vip_center_page")) {
            vipCenterPage = newSettings.getInt("vip_center_page");
            MyPreference.INSTANCE.setAttributeInt("vip_center_page", vipCenterPage);
        }

        if (newSettings.has("plus_style")) {
            plusStyle = newSettings.getInt("plus_style");
            MyPreference.INSTANCE.setAttributeInt("plus_style", plusStyle);
        }

        if (newSettings.has("draft_box_abtest")) {
            draftBoxAbtest = newSettings.getInt("draft_box_abtest");
            MyPreference.INSTANCE.setAttributeInt("draft_box_abtest", draftBoxAbtest);
        }
        if (newSettings.has("login_history")) {
            loginHistory = newSettings.getInt("login_history");
            MyPreference.INSTANCE.setAttributeInt("login_history", loginHistory);
        }
        if (newSettings.has("home_page_setting")) {
            homePageSetting = newSettings.getInt("home_page_setting");
            MyPreference.INSTANCE.setAttributeInt("home_page_setting", homePageSetting);
        }
        // Only persisted; getLiveTabMode reads it from preferences.
        if (newSettings.has("live_tab_mode")) {
            MyPreference.INSTANCE.setAttributeInt("live_tab_mode", newSettings.getInt("live_tab_mode"));
        }
        if (newSettings.has("default_home_tab")) {
            defaultHomeTab = newSettings.getString("default_home_tab");
            MyPreference.INSTANCE.setAttributeString("default_home_tab", defaultHomeTab);
        }
        if (newSettings.has("remember_home_page")) {
            rememberHomePage = newSettings.getInt("remember_home_page");
            MyPreference.INSTANCE.setAttributeInt("remember_home_page", rememberHomePage);
        }

        // All of logo_url, is_secondary and type must be present or nothing changes. A missing
        // icon_url keeps the current icon, which is still rewritten to preferences.
        if (newSettings.has("plus_flotage")) {
            JSONObject isSimpleObj = newSettings.optJSONObject("plus_flotage");
            if (isSimpleObj != null) {
                if (isSimpleObj.has("logo_url") && isSimpleObj.has("is_secondary") && isSimpleObj.has("type")) {
                    isSecondary = isSimpleObj.getInt("is_secondary");
                    MyPreference.INSTANCE.setAttributeInt("is_secondary", isSecondary);

                    plusFlotageLogoUrl = isSimpleObj.getString("logo_url");
                    MyPreference.INSTANCE.setAttributeString("plus_flotage_logo_url", plusFlotageLogoUrl);

                    plusFlotageType = isSimpleObj.getString("type");
                    MyPreference.INSTANCE.setAttributeString("plus_flotage_type", plusFlotageType);

                    plusFlotageIconUrl = isSimpleObj.optString("icon_url", plusFlotageIconUrl);
                    MyPreference.INSTANCE.setAttributeString("plus_flotage_icon_url", plusFlotageIconUrl);
                }
            }
        }
        if (newSettings.has("home_page_name")) {
            homePageName = newSettings.getString("home_page_name");
            MyPreference.INSTANCE.setAttributeString("home_page_name", homePageName);
        }

        if (newSettings.has("teenager_mode")) {
            teenagerMode = newSettings.getInt("teenager_mode");
            MyPreference.INSTANCE.setAttributeInt("teenager_mode", teenagerMode);
        }
        if (newSettings.has("report_jira_bug")) {
            reportJiraBug = newSettings.getInt("report_jira_bug");
            MyPreference.INSTANCE.setAttributeInt("report_jira_bug", reportJiraBug);
        }
        if (newSettings.has("http_dns_type")) {
            httpDnsType = newSettings.getInt("http_dns_type");
            MyPreference.INSTANCE.setAttributeInt("http_dns_type", httpDnsType);
        }

        // This key and work_room_option go to SettingPreference and have no field here.
        if (newSettings.has("old_photo_make_video_ab")) {
            int v = newSettings.getInt("old_photo_make_video_ab");
            SettingPreference.INSTANCE.setAttributeInt("old_photo_make_video_ab", v);
        }

        if (newSettings.has("work_room_option")) {
            boolean v = newSettings.getBoolean("work_room_option");
            SettingPreference.INSTANCE.setAttributeBoolean("work_room_option", v);
        }

        // getJSONObject sits outside the try, so a non-object "main_tabbar" throws out of the
        // method. Errors raised while loading the navigation are only logged.
        if (newSettings.has("main_tabbar")) {
            JSONObject navigationObj = newSettings.getJSONObject("main_tabbar");
            try {
                String json = navigationObj.toString();
                if (ValidationUtils.isStringNotEmpty(json)) {
                    AppUtil.loadNavigation(json);
                }
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }

        // A missing bundle_etag or bundle_url becomes an empty string. If the etag differs from
        // the local key, the download is requested with those values.
        if (newSettings.has("evvivo_config")) {
            JSONObject evvivoConfig = newSettings.getJSONObject("evvivo_config");
            String etag = "";
            if (evvivoConfig.has("bundle_etag")) {
                etag = evvivoConfig.getString("bundle_etag");
            }
            String zipUrl = "";
            if (evvivoConfig.has("bundle_url")) {
                zipUrl = evvivoConfig.getString("bundle_url");
            }
            if (!TextUtils.equals(etag, MMKVHelper.INS.getLocalKey())) {
                EvvivoUpdater.INSTANCE.downloadEvvivoZip(zipUrl, etag, true);
            }
        }

        // When the payload had no usable const config, the current one is put back into
        // configJson. Otherwise the cached "app_settings" would lose it, since configJson was just
        // replaced.
        try {
            if (null == tmpCostConfig && null != constConfig) {
                String resultParam = JsonUtils.toJson2(constConfig);
                if (!TextUtils.isEmpty(resultParam)) {
                    JSONObject constConfigJson = new JSONObject(resultParam);
                    configJson.put("const_config", constConfigJson);
                }
            }

            String configStr = configJson.toString();
            if (!TextUtils.isEmpty(configStr)) {
                AppSettingsCache.INSTANCE.putString("app_settings", configStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same order as in applyRealtimeSettings. With no new const config, the current bean is
        // passed, so it is persisted again and HttpDnsManager picks up any new http_dns_type.
        setConstConfig(tmpCostConfig);
        setColorvDomains(newColorvDomains);
        setAssistantIds(newAssistantIds);
        applyDomains(newColorvDomain, newWebDomain, newCdnUrl, newCdnBjUrl);
    }

    /**
     * Memory only. It is not persisted and reaches HostConfig only at the next
     * applyToGlobalConfig. A later applyDomains with the same value then sees no change and
     * neither persists it nor resets the client.
     */
    public void setColorvDomain(String colorvDomain) {
        this.colorvDomain = colorvDomain;
    }

    /**
     * Overwrites the tabs that getHomeTabs returns; updateHomeTabs calls this.
     */
    public void saveHomeTabs(String value) {
        MyPreference.INSTANCE.setAttributeString("home_tabs", value);
    }

    /**
     * Each flag setter in this group writes the key that its is... getter reads, and those getters
     * default to true when the key was never written.
     */
    public void setMaterialSquareDetailNewCome(boolean b) {
        MyPreference.INSTANCE.setAttributeBoolean("material_square_detail_new_come", b);
    }

    public void setNewFollow(boolean b) {
        MyPreference.INSTANCE.setAttributeBoolean("new_follow", b);
    }

    public void setNewLike(boolean b) {
        MyPreference.INSTANCE.setAttributeBoolean("new_like", b);
    }

    /** Whether the home tab still shows its first-use guide (cleared once the user finds the tabs). */
    public void setShowHomeGuide(boolean b) {
        MyPreference.INSTANCE.setAttributeBoolean("show_home_guide", b);
    }

    public void setPlayVideo(boolean b) {
        MyPreference.INSTANCE.setAttributeBoolean("play_video", b);
    }

    public void setUpMove(boolean b) {
        MyPreference.INSTANCE.setAttributeBoolean("up_move", b);
    }

    public void setUserDetailUpMove(boolean b) {
        MyPreference.INSTANCE.setAttributeBoolean("user_detail_up_move", b);
    }

    /**
     * Read back by getNewUserPlayCount, which defaults to 0.
     */
    public void setNewUserPlayCount(int newUserPlayCount) {
        MyPreference.INSTANCE.setAttributeInt("new_user_play_count", newUserPlayCount);
    }

    /**
     * Read back as a Long by getNoticeCloudDiskTime, with a default of 0.
     */
    public void setNoticeCloudDiskTime(long time) {
        MyPreference.INSTANCE.setAttributeLong("notice_cloud_disk_time", time);
    }

    public void setPostCount(int postCount) {
        MyPreference.INSTANCE.setAttributeInt("post_count", postCount);
    }

    /**
     * This setter and the in-memory setters below change only the field, not preferences.
     */
    public void setShowNotice(boolean showNotice) {
        this.showNotice = showNotice;
    }

    public void setAutoPlayEnabled(boolean autoPlayEnabled) {
        this.autoPlayEnabled = autoPlayEnabled;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public void setHasUnreadNotice(boolean hasUnreadNotice) {
        this.hasUnreadNotice = hasUnreadNotice;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public void setFirstRunDone(boolean firstRunDone) {
        this.firstRunDone = firstRunDone;
    }

    public void setRedPointShown(boolean redPointShown) {
        this.redPointShown = redPointShown;
    }

    /**
     * Each argument is applied only when non-empty and different from the current value. Example:
     * with the same API host but a new web host, only the web host is persisted and sent to
     * ApiUrls, and no reset follows. applyToGlobalConfig runs even when nothing changed.
     */
    public final void applyDomains(String newColorvDomain, String newWebDomain, String cdnUrl, String cdnBjUrl) {
        boolean needResetServer = false;
        if (StringUtils.isNotEmpty(newColorvDomain) && !newColorvDomain.equals(colorvDomain)) {
            colorvDomain = newColorvDomain;
            MyPreference.INSTANCE.setAttributeString("colorv_domain", colorvDomain);
            needResetServer = true;

            // The empty first or second argument of updateDomains is the slot this change does not
            // touch.
            ApiUrls.updateDomains(colorvDomain, "");
        }
        if (StringUtils.isNotEmpty(newWebDomain) && !newWebDomain.equals(webDomain)) {
            webDomain = newWebDomain;
            MyPreference.INSTANCE.setAttributeString("web_domain", webDomain);

            ApiUrls.updateDomains("", webDomain);
        }

        if (StringUtils.isNotEmpty(cdnUrl) && !cdnUrl.equals(this.cdnUrl)) {
            this.cdnUrl = cdnUrl;
            MyPreference.INSTANCE.setAttributeString("settings_cdn_url", this.cdnUrl);
        }

        if (StringUtils.isNotEmpty(cdnBjUrl) && !cdnBjUrl.equals(this.cdnBjUrl)) {
            this.cdnBjUrl = cdnBjUrl;
            MyPreference.INSTANCE.setAttributeString("settings_cdn_bj_url", this.cdnBjUrl);
        }
        applyToGlobalConfig();
        // Runs after applyToGlobalConfig, so the rebuilt API service and client see the updated
        // ServerConfig.
        if (needResetServer) {
            ApiClient.getInstance().resetApiService();
            RetrofitProvider.instance.initClient();
        }
    }

    /**
     * Memory only, like setColorvDomain.
     */
    public void setWebDomain(String webDomain) {
        this.webDomain = webDomain;
    }

    /**
     * Fills the current list in place with 19 built-in ids when it is empty. Any holder of that
     * same list sees them too. They are not persisted here; setAssistantIds writes the list later.
     */
    public ArrayList<String> getAssistantIds() {
        if (assistantIds == null) {
            assistantIds = new ArrayList<>();
        }
        if (CollectionUtils.isEmpty(assistantIds)) {
            // default assistant account ids
            assistantIds.add("7468938");
            assistantIds.add("9633979");
            assistantIds.add("11623651");
            assistantIds.add("13334988");
            assistantIds.add("14213315");
            assistantIds.add("15504099");
            assistantIds.add("66666");
            assistantIds.add("16713505");
            assistantIds.add("17062891");
            assistantIds.add("6666");
            assistantIds.add("6667");
            assistantIds.add("6668");
            assistantIds.add("6669");
            assistantIds.add("6670");
            assistantIds.add("10000");
            assistantIds.add("9999");
            assistantIds.add("1021");
            assistantIds.add("6688");
            assistantIds.add("6672");
        }
        return assistantIds;
    }

    /**
     * Compares the new tabs, serialized, with the stored string. A non-empty match returns without
     * an event. Anything else is saved and a RefreshTabsEvent is posted, even when serialization
     * gave an empty string.
     */
    public void updateHomeTabs(HomeTabsInfo newHomeTabs) {
        String strLocal;
        LogUtil.debug("homeTabs", "updateHomeTabs new : " + newHomeTabs);
        if (newHomeTabs == null) {
            return;
        }

        strLocal = getHomeTabs();
        LogUtil.debug("homeTabs", "updateHomeTabs local : " + strLocal);
        String strNew = JsonUtils.toJson2(newHomeTabs);
        if (!TextUtils.isEmpty(strNew) && strNew.equals(strLocal)) {
            return;
        }

        saveHomeTabs(strNew);
        EventBus.getDefault().post(new RefreshTabsEvent(""));
    }

    public int getBackBtnFlag() {
        return MyPreference.INSTANCE.getAttributeInt("back_btn_flag", 0);
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    /**
     * Creates an empty list when none exists, so applyToGlobalConfig never passes null.
     */
    public ArrayList<String> getColorvDomains() {
        if (colorvDomains == null) {
            colorvDomains = new ArrayList<>();
        }
        return colorvDomains;
    }

    public ArrayList<String> getEncryptUriList() {
        if (encryptUriList == null) {
            encryptUriList = new ArrayList<>();
        }
        return encryptUriList;
    }

    public String getHomeTabs() {
        return MyPreference.INSTANCE.getAttributeString("home_tabs", "");
    }


    /**
     * Reads the preference, not the loginHistory field; updateFromJson writes both together.
     */
    public int getLoginHistory() {
        return MyPreference.INSTANCE.getAttributeInt("login_history", 0);
    }

    public int getNewUserPlayCount() {
        return MyPreference.INSTANCE.getAttributeInt("new_user_play_count", 0);
    }

    public Long getNoticeCloudDiskTime() {
        return MyPreference.INSTANCE.getAttributeLong("notice_cloud_disk_time", 0L);
    }

    public int getPostCount() {
        return MyPreference.INSTANCE.getAttributeInt("post_count", 0);
    }

    public ArrayList<String> getTraceWhiteEvents() {
        if (traceWhiteEvents == null) {
            traceWhiteEvents = new ArrayList<>();
        }
        return traceWhiteEvents;
    }

    public String getWebDomain() {
        return webDomain;
    }


    public boolean isMaterialSquareDetailNewCome() {
        return MyPreference.INSTANCE.getAttributeBoolean("material_square_detail_new_come", true);
    }

    public boolean isNewFollow() {
        return MyPreference.INSTANCE.getAttributeBoolean("new_follow", true);
    }

    public boolean isNewLike() {
        return MyPreference.INSTANCE.getAttributeBoolean("new_like", true);
    }

    public boolean isPlayVideo() {
        return MyPreference.INSTANCE.getAttributeBoolean("play_video", true);
    }

    public boolean isUpMove() {
        return MyPreference.INSTANCE.getAttributeBoolean("up_move", true);
    }

    /**
     * Reads the preference, not the newUser field, so it keeps its value across restarts.
     */
    public int getNewUser() {
        return MyPreference.INSTANCE.getAttributeInt("new_user", 0);
    }

    public boolean isUserDetailUpMove() {
        return MyPreference.INSTANCE.getAttributeBoolean("user_detail_up_move", true);
    }

    public boolean isShowNotice() {
        return showNotice;
    }

    public boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    public boolean isHasUnreadNotice() {
        return hasUnreadNotice;
    }

    public boolean isHasNewMessage() {
        return hasNewMessage;
    }

    public boolean isFirstRunDone() {
        return firstRunDone;
    }

    /**
     * The app server's address (colorvDomain, the stored domain over AppConfig.apiHost) in
     * websocket form: http becomes ws and https wss, for the socket that opens under it
     * (MessageHandler).
     */
    public String getBaseUrl() {
        // Null becomes the empty string. An https host gives the wss form with the rest unchanged,
        // and any other scheme is returned as is.
        String url = colorvDomain == null ? "" : colorvDomain;
        if (url.startsWith("https://")) {
            return "wss://" + url.substring("https://".length());
        }
        if (url.startsWith("http://")) {
            return "ws://" + url.substring("http://".length());
        }
        return url;
    }

    // What the home hot page (MainHot2Fragment) reads
    /** The main screen's tab the app opens on (1: the hot page's tab); 0 until the server sets one. */
    public int getStartTabIndex() {
        return MyPreference.INSTANCE.getAttributeInt("start_tab_index", 0);
    }

    /** The new-user guide's mode: 0 none (no like or follow bubbles on the hot page). */
    public int getGuideMode() {
        return MyPreference.INSTANCE.getAttributeInt("guide_mode", 0);
    }

    /** Whether the guide still polls (the hot page's polling stops once this turns off). */
    public boolean isGuidePolling() {
        return MyPreference.INSTANCE.getAttributeBoolean("guide_polling", false);
    }

    /** Whether the hot page's one-time follow bubble is still to show. */
    public boolean isShowFollowTip() {
        return MyPreference.INSTANCE.getAttributeBoolean("show_follow_tip", true);
    }

    /**
     * Writing false keeps the follow bubble hidden across restarts, since the read defaults to
     * true only when the key was never written.
     */
    public void setShowFollowTip(boolean show) {
        MyPreference.INSTANCE.setAttributeBoolean("show_follow_tip", show);
    }

    /** Whether the hot page's one-time like bubble is still to show. */
    public boolean isShowLikeTip() {
        return MyPreference.INSTANCE.getAttributeBoolean("show_like_tip", true);
    }

    /**
     * Works like setShowFollowTip, for the like bubble's key.
     */
    public void setShowLikeTip(boolean show) {
        MyPreference.INSTANCE.setAttributeBoolean("show_like_tip", show);
    }
}
