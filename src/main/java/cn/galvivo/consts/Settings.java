package cn.galvivo.consts;

import app.config.AppConfig;

import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.CollectionUtils;

import java.util.ArrayList;

import hosts.HostConfig;

import network.ServerConfig;

/**
 * Minimal copy of the first-commit Settings (src/pending/java/cn/galvivo/consts/Settings.java),
 * which waits for classes of other parts (OrmliteUtils, SettingPreference, MMKVHelper, AppUtil,
 * StatUtil, EvvivoUpdater...). Only the host members, line for line as in the first commit: the
 * stored domains (preference keys colorv_domain, web_domain, settings_cdn_url,
 * settings_cdn_bj_url) override the AppConfig hosts, and applyToGlobalConfig publishes them to
 * HostConfig and ServerConfig. The whole file replaces this copy when those classes land.
 */
public class Settings {

    public static Settings instance;

    public volatile ArrayList<String> colorvDomains;
    public volatile ArrayList<String> assistantIds;
    public String cdnBjUrl;
    public String colorvDomain;
    public String webDomain;
    public String searchDomain;
    public String cdnUrl;
    public volatile ArrayList<String> encryptUriList;
    public volatile ArrayList<String> traceWhiteEvents;

    /**
     * Lazily creates the single Settings instance. The constructor reads many preferences, so it
     * runs once, on the first call.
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

    /**
     * Loads every cached value. A stored empty string is treated as missing and falls back to the
     * AppConfig host, so a blank domain is never used as a base URL.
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
    }

    /**
     * Copies the current hosts and lists into the global config. The list getters create empty
     * lists in place of null, so ServerConfig never receives null.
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
     * When the list is null or empty, the built-in ids below are added to the stored list itself.
     * After that first call, the field is no longer empty.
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

    public String getCdnUrl() {
        return cdnUrl;
    }

    /**
     * Replaces null with an empty list, so callers can iterate over the result without a null
     * check.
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

    public ArrayList<String> getTraceWhiteEvents() {
        if (traceWhiteEvents == null) {
            traceWhiteEvents = new ArrayList<>();
        }
        return traceWhiteEvents;
    }

    public String getWebDomain() {
        return webDomain;
    }

    /**
     * The app server's address (colorvDomain, the stored domain over AppConfig.apiHost) in
     * websocket form: http becomes ws and https wss, for the socket that opens under it. Added by
     * the socket part (MessageHandler calls it; the first-commit file has no such member).
     */
    public String getBaseUrl() {
        String url = colorvDomain == null ? "" : colorvDomain;
        if (url.startsWith("https://")) {
            return "wss://" + url.substring("https://".length());
        }
        if (url.startsWith("http://")) {
            return "ws://" + url.substring("http://".length());
        }
        return url;
    }
}
