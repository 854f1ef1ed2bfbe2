package cn.galvivo.consts;

/**
 * Server-given settings. Minimal copy in the start part with only what app.config.AppConfig reads;
 * the network part brings the first-commit Settings in its place.
 */
public class Settings {

    private static final Settings INSTANCE = new Settings();

    private String cdnUrl = "";

    public static Settings getInstance() {
        return INSTANCE;
    }

    /** The CDN base url; empty until the server names one. */
    public String getCdnUrl() {
        return cdnUrl;
    }
}
