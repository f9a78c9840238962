/*
 * Gson model of a check-in reply. Every parameter has a default, so Kotlin generates a no-arg
 * constructor and any field missing from the JSON keeps its default.
 */
package no.lanvalia.android.data.apis.models

import com.google.gson.annotations.SerializedName

data class CheckinResponse(

        @SerializedName("toggled")
        var toggled: Boolean = false,

        @SerializedName("checkin_status")
        val checkinStatus:Boolean = false,

        @SerializedName("msg")
        val msg:String = ""
)
