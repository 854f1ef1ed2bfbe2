/*
 * Holds the splash-screen and ad settings in one SplashSettingBean that mirrors a set of
 * SettingPreference keys. The constructor rebuilds the bean from those keys with defaults. save
 * copies a newer bean into it, writes every key back and, when a promotion page is present, calls
 * checkAndDownloadPromotion to fetch its file. That check accepts only paths that stay inside
 * AppConfig.externalDir, and it skips the download when the local file's hash already matches the
 * etag or no network is available.
 */
package app.config;

import android.text.TextUtils;

import app.ad.SplashAdManager;
import app.download.DownloadInfo;
import app.download.DownloadManager;
import app.util2.JsonUtils;

import cn.galvivo.bean.SplashSettingBean;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.SettingPreference;
import cn.galvivo.util.ValidationUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class SplashSettings {

    public static SplashSettings instance;

    /**
     * Lazily creates the shared instance, whose constructor reads the preferences on first use.
     */
    public static SplashSettings getInstance() {
        if (instance == null) {
            instance = new SplashSettings();
        }
        return instance;
    }

    public SplashSettingBean splashSettings;

    public SplashSettings() {
        LogUtil.debug("SplashSettings", "init");
        splashSettings = new SplashSettingBean();
        SettingPreference pref = SettingPreference.INSTANCE;
        this.splashSettings.type = pref.getAttributeInt("type", 0);
        this.splashSettings.ad_show = pref.getAttributeBoolean("ad_show", true);
        this.splashSettings.ad_state_interval = pref.getAttributeInt("ad_state_interval", 60);
        this.splashSettings.ad_fetch_timeout = pref.getAttributeInt("ad_fetch_timeout", 5);
        this.splashSettings.fetch_timestamp = pref.getAttributeInt("fetch_timestamp", 0);
        this.splashSettings.fetch_interval = pref.getAttributeInt("fetch_interval", 300);
        this.splashSettings.placement_id = pref.getAttributeString("placement_id", SplashAdManager.splashPlacementId);
        this.splashSettings.scene_id = pref.getAttributeString("scene_id", SplashAdManager.splashFallbackId);
        // The promotion keys are read only when has_promotion is true; otherwise promotion_page
        // keeps the bean's own default.
        if (pref.getAttributeBoolean("has_promotion", false)) {
            SplashSettingBean.PromotionPage page = new SplashSettingBean.PromotionPage();
            page.id = pref.getAttributeInt("promotion_id", 0);
            page.type = pref.getAttributeString("promotion_type", "");
            page.path = pref.getAttributeString("promotion_path", "");
            page.etag = pref.getAttributeString("promotion_etag", "");
            page.time = pref.getAttributeInt("promotion_time", 3);
            page.min_ts = pref.getAttributeLong("promotion_min_ts", 0L);
            page.max_ts = pref.getAttributeLong("promotion_max_ts", 0L);
            // Falls back to the value a fresh PromotionPage already carries, so a missing key
            // leaves that default unchanged.
            page.shake_status = pref.getAttributeInt("promotion_shake_status", page.shake_status);
            String route = pref.getAttributeString("promotion_route", "");
            // The route is stored as a JSON string; an empty string means no route and leaves
            // page.route unset.
            if (!TextUtils.isEmpty(route)) {
                page.route = JsonUtils.parseObject(route, HashMap.class);
            }
            this.splashSettings.promotion_page = page;
        }
        LogUtil.debug("SplashSettings", this.splashSettings.toString());
    }

    // downloads the promotion file unless a local copy with the same etag exists
    public final void checkAndDownloadPromotion(String path, String etag, String url) {
        // A null or empty path means there is nothing to fetch.
        if (!ValidationUtils.isStringNotEmpty(path)) {
            return;
        }
        // The path is appended to externalDir as a string, so with externalDir '/d/' and path
        // 'p/a.mp4' the file is '/d/p/a.mp4'. The same join is the download target below.
        File promotionFile = new File(AppConfig.externalDir + path);
        if (!isInsideExternalDir(promotionFile)) {
            LogUtil.error("SplashSettings", "promotion path outside external dir: " + path);
            return;
        }
        // A local copy counts only if it exists and its hash equals etag; a present file with a
        // different hash, or a null etag, leads to a fresh download.
        boolean exists = promotionFile.exists();
        if (exists && HashUtil.fileHash(promotionFile.getPath()).equals(etag)) {
            exists = true;
        } else {
            exists = false;
        }
        if (exists || !NetworkUtil.isNetworkAvailable()) {
            return;
        }
        DownloadInfo downloadInfo = new DownloadInfo(url, AppConfig.externalDir + path);
        DownloadManager.getInstance().submit(downloadInfo);
    }

    /**
     * Compares canonical paths, which resolve '..' segments and links, so a path that climbs out
     * of the base is rejected. The trailing separator on the base keeps '/d/a2/x' from matching a
     * base of '/d/a'. An empty or null externalDir falls back to the current directory, and any
     * IOException counts as outside.
     */
    private static boolean isInsideExternalDir(File file) {
        try {
            String baseDir = AppConfig.externalDir == null || AppConfig.externalDir.isEmpty() ? "." : AppConfig.externalDir;
            String base = new File(baseDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public void save(SplashSettingBean bean) {
        LogUtil.debug("SplashSettings", "save");
        LogUtil.debug("SplashSettings", bean.toString());
        // When the incoming bean equals the stored one, nothing is copied, written or downloaded.
        if (this.splashSettings.equals(bean)) {
            LogUtil.debug("SplashSettings", "equals");
            return;
        }

        LogUtil.debug("SplashSettings", "save start");

        // Fields are copied into the existing bean rather than replacing it, so code holding
        // splashSettings sees the new values. promotion_page ends up shared by reference with the
        // caller's bean.
        this.splashSettings.type = bean.type;
        this.splashSettings.ad_show = bean.ad_show;
        this.splashSettings.ad_fetch_timeout = bean.ad_fetch_timeout;
        this.splashSettings.ad_state_interval = bean.ad_state_interval;
        this.splashSettings.fetch_timestamp = bean.fetch_timestamp;
        this.splashSettings.fetch_interval = bean.fetch_interval;
        this.splashSettings.promotion_page = bean.promotion_page;
        // Empty ids are also replaced on the caller's bean, before being copied.
        if (TextUtils.isEmpty(bean.placement_id)){
            bean.placement_id=SplashAdManager.splashPlacementId;
        }
        if (TextUtils.isEmpty(bean.scene_id)){
            bean.scene_id = SplashAdManager.splashFallbackId;
        }
        this.splashSettings.placement_id = bean.placement_id;
        this.splashSettings.scene_id = bean.scene_id;
        SettingPreference pref = SettingPreference.INSTANCE;
        pref.setAttributeInt("type", this.splashSettings.type);
        pref.setAttributeBoolean("ad_show", this.splashSettings.ad_show);
        pref.setAttributeInt("ad_state_interval", this.splashSettings.ad_state_interval);
        pref.setAttributeInt("ad_fetch_timeout", this.splashSettings.ad_fetch_timeout);
        pref.setAttributeInt("fetch_timestamp", this.splashSettings.fetch_timestamp);
        pref.setAttributeInt("fetch_interval", this.splashSettings.fetch_interval);
        pref.setAttributeString("placement_id", this.splashSettings.placement_id);
        pref.setAttributeString("scene_id", this.splashSettings.scene_id);
        // With no promotion only the flag is cleared; the old promotion keys stay stored, but the
        // constructor ignores them while has_promotion is false.
        if (this.splashSettings.promotion_page != null) {
            pref.setAttributeBoolean("has_promotion", true);
            pref.setAttributeInt("promotion_id", this.splashSettings.promotion_page.id);
            // Null strings are stored as empty strings.
            pref.setAttributeString("promotion_type", this.splashSettings.promotion_page.type == null ? "" : this.splashSettings.promotion_page.type);
            pref.setAttributeString("promotion_path", this.splashSettings.promotion_page.path == null ? "" : this.splashSettings.promotion_page.path);
            pref.setAttributeString("promotion_etag", this.splashSettings.promotion_page.etag == null ? "" : this.splashSettings.promotion_page.etag);
            pref.setAttributeInt("promotion_time", this.splashSettings.promotion_page.time);
            pref.setAttributeLong("promotion_min_ts", this.splashSettings.promotion_page.min_ts);
            pref.setAttributeLong("promotion_max_ts", this.splashSettings.promotion_page.max_ts);
            // shake_status is written here and the constructor reads it back.
            pref.setAttributeInt("promotion_shake_status", this.splashSettings.promotion_page.shake_status);
            pref.setAttributeString("promotion_route", this.splashSettings.promotion_page.route != null ? JsonUtils.toJson2(this.splashSettings.promotion_page.route) : "");
            // Runs after every key is written. The url is passed from the bean but is not among
            // the stored keys.
            checkAndDownloadPromotion(this.splashSettings.promotion_page.path, this.splashSettings.promotion_page.etag, this.splashSettings.promotion_page.url);
        } else {
            pref.setAttributeBoolean("has_promotion", false);
        }
        LogUtil.debug("SplashSettings", this.splashSettings.toString());
    }

}
