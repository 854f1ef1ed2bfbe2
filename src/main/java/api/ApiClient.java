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

    public ApiService getApiService() {
        return network.ApiClient.INSTANCE.createService(ApiService.class);
    }

    public ApiService getOrCreateApiService() { return getApiService(); }

    public ApiService get_api_service() { return getApiService(); }

    public ApiService getService() { return getApiService(); }

    public ApiService getApi() { return getApiService(); }

    public ApiService getObservable() { return getApiService(); }

    public ApiService getGroupService() { return getApiService(); }

    public ApiService getGroupApi() { return getApiService(); }

    public ApiService getRxApiService() { return getApiService(); }

    public ApiService getRxService() { return getApiService(); }

    public ApiService getCallService() { return getApiService(); }

    public ApiService getCallApiService() { return getApiService(); }

    public ApiService getStatApi() { return getApiService(); }

    public ApiService getLiveService() { return getApiService(); }

    public ApiService getContentApi() { return getApiService(); }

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
