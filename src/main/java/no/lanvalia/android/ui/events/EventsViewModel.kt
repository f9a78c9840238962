/*
 * Loads the user's events and exposes the outcome as LiveData: progress, error text, an empty
 * flag, or the event list. fetchEvents checks connectivity first, then asks the tickets repository
 * for the events. The response is narrowed to the user's active event when one is set. refresh
 * simply repeats the fetch.
 */
package no.lanvalia.android.ui.events

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer

import no.lanvalia.android.R
import no.lanvalia.android.data.models.Event
import no.lanvalia.android.data.repositories.ActiveUserRepository
import no.lanvalia.android.data.repositories.TicketsRepository
import no.lanvalia.android.ui.base.BaseViewModel
import no.lanvalia.android.utils.InjectionUtils

class EventsViewModel(app: Application) : BaseViewModel(app) {
    private val activeUserRepository: ActiveUserRepository = InjectionUtils.provideActiveUserRepository(app)
    val eventsEvent: MutableLiveData<List<Event>> = MutableLiveData()
    val emptyEvent: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Relies on activeUserRepository being declared above it, because properties initialise in
     * order. The !! throws during construction if no user is stored.
     */
    private val ticketsRepository: TicketsRepository = InjectionUtils.provideTicketsRepository(activeUserRepository.user!!.token)

    fun fetchEvents() {
        if (!checkInternetConnection()) {
            errorEvent.value = getString(R.string.no_internet_connection)
        } else {
            processFetchEvents()
        }
    }

    private fun processFetchEvents() {
        progressEvent.value = true
        // A null response is treated as a failed load. A successful response is first checked for
        // being empty, then filtered.
        ticketsRepository.myEvents().observeForever(Observer { response ->
            progressEvent.value = false
            if (response == null) {
                errorEvent.value = getString(R.string.error_loading_events)
            } else {
                if (response.isEmpty()) {
                    emptyEvent.value = true
                } else {
                    var events = response
                    // When the user has an active event, only that event is shown
                    val activeEventId = activeUserRepository.user?.activeEventId ?: 0
                    if (activeEventId != 0) {
                        events = response.filter { it.id == activeEventId }
                    }
                    // No event matching the active id counts as no events.
                    if (events.isEmpty()) emptyEvent.value = true else eventsEvent.value = events
                }
            }
        })
    }

    fun refresh() {
        fetchEvents()
    }
}
