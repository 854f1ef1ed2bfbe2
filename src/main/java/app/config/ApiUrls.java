package app.config;

/**
 * Base of the app's web pages. Minimal copy in the start part (the network part owns it): the
 * base is AppConfig.webHost.
 */
public class ApiUrls {

    public static String baseUrl = AppConfig.webHost;
}
