/*
 * Logs in through the authentication API and returns LiveData that starts empty and is filled when
 * the queued call completes. A non-empty apiKey selects key login, otherwise username and password
 * are sent.
 */
package no.lanvalia.android.data.repositories

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import no.lanvalia.android.data.models.User
import no.lanvalia.android.utils.InjectionUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthenticationRepository {
    private val authenticationApi = InjectionUtils.provideAuthenticationApi()

    /**
     * Service: Authentication
     * Endpoints used: login
     */
    fun login(username: String = "", password: String = "", apiKey: String = ""): LiveData<User> {
        val data = MutableLiveData<User>()
        when (apiKey.isNotEmpty()) {
            true -> authenticationApi.login(apiKey)
            else -> authenticationApi.login(username, password)
        }.enqueue(object : Callback<User> {
            override fun onFailure(call: Call<User>, t: Throwable) = data.setValue(null)

            // An error status has a null body, so it posts null just like a failure.
            override fun onResponse(call: Call<User>, response: Response<User>) = data.setValue(response.body())
        })
        return data
    }
}
