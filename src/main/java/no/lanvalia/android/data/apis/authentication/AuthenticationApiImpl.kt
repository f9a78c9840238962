/*
 * Thin wrapper that forwards both login variants to the Retrofit client; the returned Call has not
 * been executed yet.
 */
package no.lanvalia.android.data.apis.authentication

import no.lanvalia.android.data.models.User
import no.lanvalia.android.utils.InjectionUtils
import retrofit2.Call

class AuthenticationApiImpl {
    /**
     * Created once for each wrapper instance, when the wrapper is constructed.
     */
    private val authenticationApi = InjectionUtils.provideApiManager().createApi(AuthenticationApi::class.java)

    fun login(username:String, password:String): Call<User>{
        return authenticationApi.login(username, password)
    }
    /**
     * apiKey is sent as the login_key form field.
     */
    fun login(apiKey:String): Call<User>{
        return authenticationApi.login(apiKey)
    }
}
