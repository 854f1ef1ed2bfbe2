package app.config;

/**
 * Bases of the app's server URLs: baseUrl (web pages and the paths joined to it, AppConfig.webHost
 * until the server names another) and apiBaseUrl (the API domain). Settings.applyDomains passes
 * new domains through updateDomains.
 */
public class ApiUrls {

    public static String baseUrl = AppConfig.webHost;
    public static String apiBaseUrl = AppConfig.apiHost;

    /** Creating a payment order (form POST: way, out_trade_no, goods_id). */
    public static String CREATE_ORDER_URL = apiBaseUrl + "/v1/order/create";
    /** The VIP goods on offer (GET: buy_vip, place). */
    public static String COMMODITY_URL = apiBaseUrl + "/v1/commodity";

    /** An empty argument leaves that base as it is. */
    public static void updateDomains(String apiDomain, String webDomain) {
        if (apiDomain != null && !apiDomain.isEmpty()) {
            apiBaseUrl = apiDomain;
            CREATE_ORDER_URL = apiBaseUrl + "/v1/order/create";
            COMMODITY_URL = apiBaseUrl + "/v1/commodity";
        }
        if (webDomain != null && !webDomain.isEmpty()) {
            baseUrl = webDomain;
        }
    }
}
