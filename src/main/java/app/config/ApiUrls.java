package app.config;

import cn.galvivo.util.MyPreference;

/**
 * Bases of the app's server URLs: baseUrl (web pages and the paths joined to it) and apiBaseUrl
 * (the API domain), first the stored domains that Settings keeps (the AppConfig hosts when none is
 * stored). Settings.applyDomains passes new domains through updateDomains.
 */
public class ApiUrls {

    public static String baseUrl = stored("web_domain", AppConfig.webHost);
    public static String apiBaseUrl = stored("colorv_domain", AppConfig.apiHost);

    /** Creating a payment order (form POST: way, out_trade_no, goods_id). */
    public static String CREATE_ORDER_URL = apiBaseUrl + "/v1/order/create";
    /** The VIP goods on offer (GET: buy_vip, place). */
    public static String COMMODITY_URL = apiBaseUrl + "/v1/commodity";

    /** The stored domain, or host when none (or a blank one) is stored, as Settings reads it. */
    private static String stored(String key, String host) {
        String domain = MyPreference.INSTANCE.getAttributeString(key, host);
        return domain == null || domain.isEmpty() ? host : domain;
    }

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
