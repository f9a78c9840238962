/*
 * Wraps TicketsApi so callers can pass a bare token: each method adds "Bearer " in front of it and
 * hands back the Retrofit Call without running it. The constructor builds a separate API client
 * through InjectionUtils with an AuthorizationInterceptor that holds the constructor's token, so
 * that token and the one passed to each call are separate inputs.
 */
package no.lanvalia.android.data.apis.tickets

import no.lanvalia.android.data.apis.interceptors.AuthorizationInterceptor
import no.lanvalia.android.utils.InjectionUtils
import okhttp3.Interceptor

class TicketsApiImpl(token: String) {

    private val ticketsApi: TicketsApi

    init {
        val interceptors = ArrayList<Interceptor>()
        interceptors.add(AuthorizationInterceptor(token))
        ticketsApi = InjectionUtils.provideApiManager(interceptors).createApi(TicketsApi::class.java)
    }

    fun tickets(
            token: String,
            eventId: Int
    ) = ticketsApi.tickets(
            token = "Bearer $token",
            eventId = eventId
    )

    fun checkin(
            token: String,
            ticketId: String,
            securityCode: String
    ) = ticketsApi.checkin(
            token = "Bearer $token",
            ticketId = ticketId,
            securityCode = securityCode
    )

    /**
     * Kotlin picks a checkin overload by argument types: String ticket data above, or a provider
     * plus Int attendee and event ids here.
     */
    fun checkin(
            token: String,
            provider: String,
            attendeeId: Int,
            eventId: Int
    ) = ticketsApi.checkin(
            token = "Bearer $token",
            provider = provider,
            attendeeId = attendeeId,
            eventId = eventId
    )

    fun myEvents(
            token: String
    ) = ticketsApi.myEvents(
            token = "Bearer $token"
    )

}
