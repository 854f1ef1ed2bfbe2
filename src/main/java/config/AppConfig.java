package config;

/**
 * Build flags and the device id that the network layer reads (the build-config side of the app's
 * configuration; storage paths and hosts live in app.config.AppConfig).
 */
public class AppConfig {

    /** Debug build: request bodies are logged, DNS SDK logs are on. */
    public static boolean DEBUG = false;

    public static boolean debug = DEBUG;

    public static boolean isDebug = DEBUG;

    /** Response bodies are logged by JsonResponseInterceptor. */
    public static boolean enableDebug = DEBUG;

    /** Device id sent in the utk header and used as the body-encryption key. */
    public static String udid = "";

    /** Scheme of app-local resource links (as PathConfig.localScheme); ImageLoader passes such paths on unjoined. */
    public static String LOCAL_SCHEME = "local://";

    /** Host ImageLoader joins relative paths to (toFullUrl, joinUrl with no host): the CDN. */
    public static String BASE_DOMAIN = app.config.AppConfig.cdnHost;

    /** Host ImageLoader joins relative image paths to (toImageUrl): the CDN. */
    public static String FULL_IMAGE_DOMAIN = app.config.AppConfig.cdnHost;

    /** Prefix ImageLoader puts before relative local-file paths it cannot find on disk; ends with "/". */
    public static String STATIC_URL = app.config.AppConfig.cdnHost + "/";
}
