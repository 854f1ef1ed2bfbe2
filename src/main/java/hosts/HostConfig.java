package hosts;

/**
 * The hosts in force, published by Settings.applyToGlobalConfig from the stored domains
 * (preference keys colorv_domain, web_domain, settings_cdn_url, settings_cdn_bj_url).
 */
public class HostConfig {
    public static String colorvDomain = "";
    public static String webDomain = "";
    public static String cdnUrl = "";
    public static String cdnBjUrl = "";
}
