package api;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * The app's one API client. Every name the callers use for the service (getApiService,
 * getOrCreateApiService, getService, getApi, groupService, ...) returns the same ApiService,
 * made on network.ApiClient's Retrofit, so it follows network.ServerConfig.backServer and is
 * rebuilt when RetrofitProvider sets a new client.
 */
public class ApiClient {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");
    /** Seconds, as network.ApiClient.createClient takes them. */
    public static final long DEFAULT_TIMEOUT = 3000L;

    private static volatile ApiClient instance;

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * The client's hosts are the app's settings: unless they were published already, the stored
     * domains (Settings: colorv_domain, web_domain, settings_cdn_url, settings_cdn_bj_url over the
     * AppConfig hosts) go to ServerConfig before the first service is built on them.
     */
    private ApiClient() {
        if (network.ServerConfig.INSTANCE.getBackServer().isEmpty()) {
            cn.galvivo.consts.Settings.getInstance().applyToGlobalConfig();
        }
    }

    public ApiService getApiService() {
        return network.ApiClient.INSTANCE.createService(ApiService.class);
    }

    public ApiService getOrCreateApiService() { return getApiService(); }

    public ApiService get_api_service() { return getApiService(); }

    public ApiService getService() { return getApiService(); }

    public ApiService getApi() { return getApiService(); }

    /** The recommendation service's reports (play_start, play_end) go to the same backend. */
    public ApiService getDmApi() { return getApiService(); }

    public ApiService getObservable() { return getApiService(); }

    public ApiService getGroupService() { return getApiService(); }

    public ApiService getGroupApi() { return getApiService(); }

    public ApiService getRxApiService() { return getApiService(); }

    public ApiService getCallService() { return getApiService(); }

    public ApiService getCallApiService() { return getApiService(); }

    public ApiService getStatApi() { return getApiService(); }


    public ApiService getContentApi() { return getApiService(); }
    // MainFindFragment's name (RequestManager.getInstance().observableApiService)
    public ApiService getObservableApiService() { return getApiService(); }

    /** Drops the cached service so the next call builds it on the current client and host. */
    public void resetApiService() {
        network.ApiClient.INSTANCE.clearServiceCache();
    }

    public OkHttpClient getHttpClient() {
        network.ApiClient.INSTANCE.getRetrofit();
        return network.ApiClient.INSTANCE.getClient();
    }

    public OkHttpClient createHttpClient(long timeout) {
        return network.ApiClient.INSTANCE.createClient(timeout);
    }
}
