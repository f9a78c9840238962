/*
 * Wraps the tickets API for one auth token, and each method returns LiveData that receives a
 * single value once Retrofit's queued call completes. The token goes both to the API factory and
 * as an argument to every call. List requests post null on failure or when the body is absent,
 * while the two checkin variants turn any outcome into a Boolean.
 */
package no.lanvalia.android.data.repositories

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import no.lanvalia.android.data.apis.models.CheckinResponse
import no.lanvalia.android.data.apis.models.EventsResponse
import no.lanvalia.android.data.apis.models.TicketsResponse
import no.lanvalia.android.data.models.Event
import no.lanvalia.android.data.models.Ticket
import no.lanvalia.android.utils.InjectionUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TicketsRepository(private val token: String) {
    private val ticketsApi = InjectionUtils.provideTicketsApi(token)

    /**
     * Service: Tickets
     * Endpoints used: tickets
     */
    fun tickets(eventId: Int): LiveData<List<Ticket>> {
        val data = MutableLiveData<List<Ticket>>()
        ticketsApi.tickets(token, eventId).enqueue(object : Callback<TicketsResponse> {
            override fun onFailure(call: Call<TicketsResponse>, t: Throwable) = data.setValue(null)

            override fun onResponse(
                    call: Call<TicketsResponse>,
                    response: Response<TicketsResponse>
            ) = data.setValue(response.body()?.tickets)
        })
        return data
    }

    /**
     * Service: Tickets
     * Endpoints used: checkin
     */
    fun checkin(securityCode: String, ticketId: String): LiveData<Boolean> = MutableLiveData<Boolean>().apply {
        ticketsApi.checkin(token, ticketId, securityCode).enqueue(object : Callback<CheckinResponse> {
            override fun onFailure(call: Call<CheckinResponse>, t: Throwable) = setValue(false)

            override fun onResponse(call: Call<CheckinResponse>, response: Response<CheckinResponse>) {
                setValue(when {
                    // Status 200 or 201 counts as checked in. Any other status still gives true
                    // when the body, or else the error body text, contains "already checked" in
                    // any letter case, so an already checked-in ticket also reports success. If
                    // both are null, the text is "null" and the result is false.
                    response.code() == 200 || response.code() == 201 -> true
                    else -> "${response.body() ?: response.errorBody()?.string()}".toLowerCase().contains("already checked")
                })
            }
        })
    }

    /**
     * Service: Tickets
     * Endpoints used: checkin
     */
    fun checkin(provider: String, attendeeId: Int, event: Int): LiveData<Boolean> =
            MutableLiveData<Boolean>().apply {
                ticketsApi.checkin(token, provider, attendeeId, event)
                        .enqueue(object : Callback<CheckinResponse> {
                            override fun onFailure(call: Call<CheckinResponse>, t: Throwable) =
                                    setValue(false)

                            override fun onResponse(
                                    call: Call<CheckinResponse>,
                                    response: Response<CheckinResponse>
                            ) = setValue(response.code() == 200)
                        })
            }

    /**
     * Service: Tickets
     * Endpoints used: myEvents
     */
    fun myEvents(): LiveData<List<Event>> {
        val data = MutableLiveData<List<Event>>()
        ticketsApi.myEvents(token).enqueue(object : Callback<EventsResponse> {
            override fun onFailure(call: Call<EventsResponse>, t: Throwable) = data.setValue(null)

            override fun onResponse(
                    call: Call<EventsResponse>,
                    response: Response<EventsResponse>
            ) = data.setValue(response.body()?.events)
        })
        return data
    }

}
