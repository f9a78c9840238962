/*
 * Builds Retrofit service clients that share one OkHttp client, which logs at BASIC level and then
 * runs the supplied interceptors. The constructor sets the base URL, the Gson converter and the
 * client once. After that, createApi builds a Retrofit from that shared builder and creates the
 * requested interface. The companion keeps one instance, so the interceptors are only used by the
 * first instance() call.
 */
package com.solridex.xapotask.data.apis

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * To manage all [Retrofit] implementations
 */

class ApiManagerImpl(interceptors: List<Interceptor>) : ApiManager {

    companion object {

        private var apiManagerImpl: ApiManagerImpl? = null

        /**
         * Get an [ApiManagerImpl] singleton instance
         */
        fun instance(interceptors: List<Interceptor>): ApiManagerImpl {
            // Later calls skip this branch and return the existing instance, ignoring their
            // interceptors argument.
            if (apiManagerImpl == null) {
                apiManagerImpl = ApiManagerImpl(interceptors)
            }
            return apiManagerImpl!!
        }
    }

    private lateinit var retrofit: Retrofit
    private val retrofitBuilder = Retrofit.Builder()
    private val httpOk = OkHttpClient.Builder()

    init {
        // The system property babo.backend.url points the app at another backend.
        retrofitBuilder.baseUrl(System.getProperty("babo.backend.url", "https://backend.example/wp-json/"))
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create())

        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        // The logging interceptor is added first, so it runs before any caller-supplied
        // interceptor in the chain.
        httpOk.addInterceptor(loggingInterceptor)
        interceptors.forEach { interceptor ->
            httpOk.addInterceptor(interceptor)
        }

        retrofitBuilder.client(httpOk.build())

    }

    override fun <T> createApi(apiClass: Class<T>): T {
        // Each call builds a new Retrofit, but they all share the base URL, converter and client
        // set in init.
        retrofit = retrofitBuilder.build()
        return retrofit.create(apiClass)
    }
}
