package app.config;

/**
 * Bases of the app's server URLs: baseUrl (web pages and the paths joined to it, AppConfig.webHost
 * until the server names another) and apiBaseUrl (the API domain). Settings.applyDomains passes
 * new domains through updateDomains.
 */
public class ApiUrls {

    public static String baseUrl = AppConfig.webHost;
    public static String apiBaseUrl = AppConfig.apiHost;

    /** An empty argument leaves that base as it is. */
    public static void updateDomains(String apiDomain, String webDomain) {
        if (apiDomain != null && !apiDomain.isEmpty()) {
            apiBaseUrl = apiDomain;
        }
        if (webDomain != null && !webDomain.isEmpty()) {
            baseUrl = webDomain;
        }
    }
}
