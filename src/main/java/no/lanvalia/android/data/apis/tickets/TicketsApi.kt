/*
 * Declares the Retrofit endpoints of the ticketing REST service: the user's events, the tickets of
 * one event, and two check-in calls. Each method puts its token argument into the Authorization
 * header exactly as given and returns an unexecuted Call, so the caller must add any scheme prefix
 * and then execute or enqueue it.
 */
package no.lanvalia.android.data.apis.tickets

import no.lanvalia.android.data.apis.models.CheckinResponse
import no.lanvalia.android.data.apis.models.EventsResponse
import no.lanvalia.android.data.apis.models.TicketsResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface TicketsApi {

    @GET("tribe/tickets/v1/my_events")
    fun myEvents(
            @Header("Authorization") token: String
    ): Call<EventsResponse>

    /**
     * The page size is Int.MAX_VALUE, the largest value an Int can hold, and the event id goes out
     * as the include_post query parameter.
     */
    @GET("tribe/tickets/v1/tickets/?per_page=2147483647")
    fun tickets(
            @Header("Authorization") token: String,
            @Query("include_post") eventId: Int
    ): Call<TicketsResponse>

    @GET("tribe/tickets/v1/qr?api_key=YOUR_API_KEY")
    fun checkin(
            @Header("Authorization") token: String,
            @Query("ticket_id") ticketId: String,
            @Query("security_code") securityCode: String
    ): Call<CheckinResponse>

    /**
     * This overload sends form fields by POST, while the one above sends the ticket id and
     * security code as query parameters.
     */
    @FormUrlEncoded
    @POST("tribe/tickets/v1/toggle_check_in")
    fun checkin(
            @Header("Authorization") token: String,
            @Field("provider") provider: String,
            @Field("attendee_id") attendeeId: Int,
            @Field("event_id") eventId: Int
    ): Call<CheckinResponse>

}
