/*
 * Retrofit interface for the jwt-auth token endpoint. It posts form-encoded credentials, either a
 * username and password or a single login_key, and parses each reply into a User.
 */
package no.lanvalia.android.data.apis.authentication

import no.lanvalia.android.data.models.User
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Authentication related requests
 */

interface AuthenticationApi {

    @POST("jwt-auth/v1/token")
    @FormUrlEncoded
    fun login(@Field("username") username:String,@Field("password") password:String):Call<User>

    @POST("jwt-auth/v1/token")
    @FormUrlEncoded
    fun login(@Field("login_key") loginKey:String):Call<User>

}
