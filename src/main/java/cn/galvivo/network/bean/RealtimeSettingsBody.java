/*
 * Request body holding the Evvivo version and bundle etag, three online-duration counters and a
 * config key. Its fields are public, and each has matching accessors; toString prints the body as
 * JSON.
 */
package cn.galvivo.network.bean;

import app.util2.JsonUtils;

/**
 * Request body for realtime settings, carrying the Evvivo state and online-time counters.
 */
public class RealtimeSettingsBody {
    /**
     * Hippy版本
     */
    public String evvivo_version = "2.17.5";
    /**
     * Evvivo bundle etag
     */
    public String evvivo_bundle_etag = "";
    /**
     * 当天在线时长
     */
    public long day_online_duration = 0L;
    /**
     * 当次在线时长
     */
    public long current_online_duration = 0L;
    /**
     * app前台在线时长
     */
    public long foreground_online_duration = 0L;
    /**
     * 大集合配置文件 key集合
     */
    public String const_config_key;

    /**
     * const_config_key has no initializer, so it is null until set, unlike the other strings here,
     * which start empty or with the built-in version.
     */
    public String getConst_config_key() {
        return const_config_key;
    }

    public void setConst_config_key(String const_config_key) {
        this.const_config_key = const_config_key;
    }

    public String getEvvivo_bundle_etag() {
        return this.evvivo_bundle_etag;
    }

    public void setEvvivo_bundle_etag(String evvivo_bundle_etag) {
        this.evvivo_bundle_etag = evvivo_bundle_etag;
    }

    public String getEvvivo_version() {
        return this.evvivo_version;
    }

    /**
     * Replaces the built-in 2.17.5 default; if this is never called, the body reports that value.
     */
    public void setEvvivo_version(String evvivo_version) {
        this.evvivo_version = evvivo_version;
    }

    public long getDay_online_duration() {
        return this.day_online_duration;
    }

    /**
     * The duration setters store values exactly as given, with no unit conversion or range check,
     * so callers must supply the unit the receiver expects.
     */
    public void setDay_online_duration(long day_online_duration) {
        this.day_online_duration = day_online_duration;
    }

    public long getCurrent_online_duration() {
        return this.current_online_duration;
    }

    public void setCurrent_online_duration(long current_online_duration) {
        this.current_online_duration = current_online_duration;
    }

    public long getForeground_online_duration() {
        return this.foreground_online_duration;
    }

    public void setForeground_online_duration(long foreground_online_duration) {
        this.foreground_online_duration = foreground_online_duration;
    }

    /**
     * Direct field writes and the setters change the same fields, so toString reflects changes
     * made either way.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
