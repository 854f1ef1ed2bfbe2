/*
 * Second Retrofit holder with its own service cache, built from ApiClient.createClient so it has
 * the same interceptors and timeouts. Loading the object runs initClient. Every setClient here
 * also calls ApiClient.setClient, so both holders share one client and their caches are cleared
 * together.
 */
package network

import app.network.GsonConverterFactory
import config.ApiConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Retrofit 提供器。
 * 设置 OkHttpClient 时会同步设置到 ApiClient。
 */
object RetrofitProvider {

    /** Java and Kotlin callers reach the object as RetrofitProvider.instance. */
    @JvmField
    val instance: RetrofitProvider = this

    var okHttpClient: OkHttpClient? = null
    private var retrofit: Retrofit? = null
    var config: ApiConfig? = ApiConfig()

    private val serviceCache = LinkedHashMap<String, Any>()
    private val tokenCache = LinkedHashMap<String, Any>()
    private val configCache = LinkedHashMap<String, Any>()

    /**
     * The init block runs after the property initializers above it, so serviceCache already exists
     * when setClient clears it. Moving this block above those fields would make it hit an
     * uninitialized map.
     */
    init {
        initClient()
    }

    fun clearServiceCache() {
        if (serviceCache.isNotEmpty()) {
            synchronized(serviceCache) {
                serviceCache.clear()
            }
        }
    }

    fun createClient(timeout: Long): OkHttpClient {
        return ApiClient.createClient(timeout)
    }

    fun initClient() {
        setClient(createClient(3000L))
    }

    fun getRetrofit(): Retrofit {
        var client = okHttpClient
        if (client == null) {
            client = createClient(3000L)
        }
        if (retrofit == null) {
            setClient(client)
        }
        return retrofit!!
    }

    fun <T> createService(clazz: Class<T>): T {
        return synchronized(serviceCache) {
            val key = clazz.name
            @Suppress("UNCHECKED_CAST")
            serviceCache[key] as? T ?: getRetrofit().create(clazz).also {
                serviceCache[key] = it!!
            }
        }
    }

    fun ensureInitialized() {
        // Rebuilds the client and Retrofit when either is missing, replacing any client set
        // earlier.
        if (okHttpClient == null || retrofit == null) {
            initClient()
        }
    }

    fun setClient(client: OkHttpClient) {
        okHttpClient = client
        retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.createDefault())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(ServerConfig.backServer)
            .client(okHttpClient!!)
            .build()
        clearServiceCache()
        // This also rebuilds ApiClient's Retrofit and clears its service cache.
        ApiClient.setClient(client)
    }
}
