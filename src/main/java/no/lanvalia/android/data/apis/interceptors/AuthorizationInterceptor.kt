/*
 * OkHttp interceptor that copies each outgoing request and adds a Bearer Authorization header with
 * the fixed token.
 */
package no.lanvalia.android.data.apis.interceptors

import okhttp3.Interceptor
import okhttp3.Response

class AuthorizationInterceptor(private val token: String): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val requestBuilder = original.newBuilder()
                .addHeader("Authorization", "Bearer $token")
        val request = requestBuilder.build()
        return chain.proceed(request)
    }

}
