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
}
