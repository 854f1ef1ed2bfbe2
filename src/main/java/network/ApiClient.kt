/*
 * Holds a process-wide OkHttpClient and Retrofit pair and caches Retrofit service proxies by
 * interface. getRetrofit builds both lazily through createClient and setClient. setClient rebuilds
 * Retrofit against ServerConfig.backServer and empties the service cache, so services made later
 * use the new client. createService is the usual entry point: it reads the cache, or creates
 * through getRetrofit and stores the result.
 */
package network

import app.network.BodyEncryptInterceptor
import app.network.GsonConverterFactory
import app.network.HeaderInterceptor
import app.network.JsonResponseInterceptor
import app.util2.LogUtils2
import config.AppConfig
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

object ApiClient {

    private const val MEDIA_PLAIN = "text/plain; charset=utf-8"
    private const val MEDIA_XFORM = "application/x-www-form-urlencoded"
    private const val MEDIA_JSON = "application/json; charset=utf-8"

    val textType = MEDIA_PLAIN.toMediaType()
    val formType = MEDIA_XFORM.toMediaType()
    val jsonType = MEDIA_JSON.toMediaType()

    private var client: OkHttpClient? = null
    private var retrofit: Retrofit? = null

    /**
     * Keyed by Class.name; reads and writes are made while holding this map's own monitor.
     */
    private val serviceCache = LinkedHashMap<String, Any>()

    fun clearServiceCache() {
        if (serviceCache.isNotEmpty()) {
            synchronized(serviceCache) {
                serviceCache.clear()
            }
        }
    }

    fun createClient(timeout: Long): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val loggingInterceptor = if (AppConfig.isDebug) {
            HttpLoggingInterceptor { message -> logMessage(message) }
                .apply { level = HttpLoggingInterceptor.Level.BODY }
        } else {
            HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
        }

        // The unit below is seconds, so createClient(0) or a negative value gives 3000 seconds for
        // connect, read and write.
        val resolvedTimeout = if (timeout > 0L) timeout else 3000L

        // Application interceptors run in the order they are added. The logger therefore sees the
        // request before headers and body encryption are applied, and sees the response after the
        // inner interceptors return.
        return builder
            .dns(HttpDnsManager.getInstance().httpDnsResolver)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(BodyEncryptInterceptor())
            .addInterceptor(JsonResponseInterceptor())
            .connectTimeout(resolvedTimeout, TimeUnit.SECONDS)
            .readTimeout(resolvedTimeout, TimeUnit.SECONDS)
            .writeTimeout(resolvedTimeout, TimeUnit.SECONDS)
            .build()
    }

    fun getClient(): OkHttpClient? = client

    fun getRetrofit(): Retrofit {
        var currentClient = client
        if (currentClient == null) {
            currentClient = createClient(3000L)
        }
        if (retrofit == null) {
            // setClient sets both client and retrofit, so after this call retrofit!! cannot be
            // null.
            setClient(currentClient)
        }
        return retrofit!!
    }

    fun <T> createService(clazz: Class<T>): T {
        // The whole lookup-or-create runs under the lock, so two threads asking for the same
        // interface get one instance.
        return synchronized(serviceCache) {
            val key = clazz.name
            @Suppress("UNCHECKED_CAST")
            serviceCache[key] as? T ?: getRetrofit().create(clazz).also {
                serviceCache[key] = it!!
            }
        }
    }

    fun setClient(client: OkHttpClient) {
        this.client = client
        // backServer is read only here. Later changes to ServerConfig take effect only on the next
        // setClient, and Retrofit rejects an empty or invalid base URL with an exception.
        retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.createDefault())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(ServerConfig.backServer)
            .client(client)
            .build()
        // Cached services are bound to the previous Retrofit, so they are dropped to be recreated
        // on demand.
        clearServiceCache()
    }

    private fun logMessage(message: String) {
        LogUtils2.logDebug(message)
    }
}
