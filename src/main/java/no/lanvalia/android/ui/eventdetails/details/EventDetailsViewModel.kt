/*
 * Loads an event's tickets, flattens their attendees into an EventDetailsDataHolder with counts
 * and revenue, and mirrors that attendee list as one JSON string under the event's node in the
 * Firebase realtime database. Data flows from fetchDetails through processFetchTickets, an
 * anonymous Firebase sign-in when no user is signed in, and syncDataWithFirebase, which publishes
 * detailsEvent once the write succeeds. A value listener on the same node then parses later
 * changes back into the holder and recounts check-ins. checkIn toggles one attendant through the
 * repository, edits the published holder in place and rewrites the node. Construction needs an
 * active user, and onCleared removes the listener.
 */
package no.lanvalia.android.ui.eventdetails.details

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import no.lanvalia.android.R
import no.lanvalia.android.data.models.Attendant
import no.lanvalia.android.data.models.Ticket
import no.lanvalia.android.data.repositories.ActiveUserRepository
import no.lanvalia.android.data.repositories.TicketsRepository
import no.lanvalia.android.ui.base.BaseViewModel
import no.lanvalia.android.utils.DateUtils
import no.lanvalia.android.utils.InjectionUtils

class EventDetailsViewModel(app: Application) : BaseViewModel(app) {

    private val activeUserRepository: ActiveUserRepository = InjectionUtils.provideActiveUserRepository(app)

    /**
     * Holds one holder that checkIn and the database listener mutate in place rather than replace.
     */
    val detailsEvent = MutableLiveData<EventDetailsDataHolder>()

    /**
     * Set only after the attendee list has been written to Firebase, with the state code passed to
     * updateFirebase.
     */
    val checkinEvent = MutableLiveData<Int>()

    private val ticketsRepository: TicketsRepository

    private var attendant: Attendant? = null

    private var auth: FirebaseAuth = FirebaseAuth.getInstance()

    private var attendeesRef: DatabaseReference? = null

    private var attendeesListener: ValueEventListener? = null

    init {
        // The `!!` makes construction throw when no active user is stored, so a signed-in user is
        // a precondition.
        ticketsRepository = InjectionUtils.provideTicketsRepository(activeUserRepository.user!!.token)
    }

    fun fetchDetails(id: Int) {
        // When offline the repository is never called, and progress is cleared in case a previous
        // request left it on.
        if (!checkInternetConnection()) {
            progressEvent.value = false
            errorEvent.value = getString(R.string.no_internet_connection)
            return
        }

        processFetchTickets(id)
    }

    private fun processFetchTickets(id: Int) {
        progressEvent.value = true
        // A null list from the repository is the only failure signal here and ends the request
        // with an error.
        ticketsRepository.tickets(id).observeForever { tickets ->
            if (tickets == null) {
                progressEvent.value = false
                errorEvent.value = getString(R.string.error_loading_event_details)
                return@observeForever
            }
            val dataHolder: EventDetailsDataHolder = getDataHolder(id, tickets)

            // The database write in syncDataWithFirebase happens only after Firebase has a user,
            // signing in anonymously first if needed.
            if (auth.currentUser == null) {
                auth.signInAnonymously().addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        syncDataWithFirebase(id, dataHolder)
                    } else {
                        progressEvent.value = false
                        // Shows the exception's message when it has one, otherwise the generic
                        // resource string.
                        errorEvent.value = if (task.exception?.message != null) task.exception?.message else getString(
                            R.string.error_authenticating_with_firebase
                        )
                    }
                }
            } else {
                syncDataWithFirebase(id, dataHolder)
            }


        }
    }

    fun syncDataWithFirebase(id: Int, details: EventDetailsDataHolder) {
        val database = FirebaseDatabase.getInstance()
        val myRef = database.getReference("events/$id")
        myRef.keepSynced(false)
        // The whole attendee list is stored as a single JSON string, not as child nodes, which is
        // why the listener casts the snapshot value to String.
        myRef.setValue(Gson().toJson(details.attendees))
            .addOnCompleteListener { task ->

                progressEvent.value = false
                if (task.isSuccessful) {
                    // The holder is published only after a successful write, so observers never
                    // see details that failed to sync.
                    detailsEvent.value = details
                    return@addOnCompleteListener
                }

                progressEvent.value = false
                errorEvent.value =
                    if (task.exception?.message != null) task.exception?.message else getString(R.string.error_syncing_data_to_firebase)
            }

        // One listener at a time: each sync replaces the previous one, and onCleared removes it.
        attendeesListener?.let { attendeesRef?.removeEventListener(it) }
        attendeesRef = myRef
        // This listener fires with the node's current value and on every later change, including
        // this view model's own writes.
        attendeesListener = myRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                try {
                    val theAttendants = Gson().fromJson(
                        snapshot.value as String,
                        Array<Attendant>::class.java
                    ).toList()
                    // Replaces the attendee list on the same holder object that detailsEvent
                    // publishes, so the recount below sees it.
                    details.attendees = theAttendants
                    updateCheckinCount()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                logE("Cancelled: " + error.message)
            }

        })
    }

    override fun onCleared() {
        attendeesListener?.let { attendeesRef?.removeEventListener(it) }
    }

    /**
     * ticketsCount counts attendees, not tickets: tickets holding [checked in, paid 100] and [not
     * checked in, 50; checked in, 0] give 3 attendees, ticketsCount 3, checkInsCount 2, revenue
     * 150.
     */
    fun getDataHolder(id: Int, tickets: List<Ticket>): EventDetailsDataHolder {
        var attendees = ArrayList<Attendant>()
        var ticketsCount = 0;
        var checkInsCount = 0;
        var revenue = 0;

        tickets.forEach { t ->
            attendees.addAll(t.attendees)
            ticketsCount += t.attendees.size
            t.attendees.forEach { a ->
                if (a.checkedIn) checkInsCount++
                revenue += a.paidAmount
            }

        }

        return EventDetailsDataHolder(id, attendees, ticketsCount, checkInsCount, revenue)
    }

    fun checkIn(provider: String, attendant: Attendant, eventId: Int) {
        if (!checkInternetConnection()) {
            progressEvent.value = false
            errorEvent.value = getString(R.string.no_internet_connection)
            return
        }
        progressEvent.value = true
        this.attendant = attendant
        ticketsRepository.checkin(provider, attendant.id, eventId).observeForever { isSuccess ->
            if (isSuccess == true) {
                // Toggles the attendant's current state, so calling it on a checked-in attendant
                // checks them out.
                val toCheckIn = !attendant.checkedIn
                // Requires details to be loaded already. The entry is matched by id, and both it
                // and the passed object are updated.
                for (a in detailsEvent.value!!.attendees) {
                    if (attendant.id == a.id) {
                        a.checkedIn = toCheckIn
                        // The date is set in seconds on check-in and reset to 0 on check-out.
                        a.checkInDate = if (toCheckIn) DateUtils.getCurrentDateInSeconds() else 0L
                        attendant.checkedIn = toCheckIn
                        break
                    }

                }
                // 1 = checked in, 2 = checked out
                updateFirebase(eventId, if (!toCheckIn) 2 else 1)
                return@observeForever
            }
            progressEvent.value = false
            errorEvent.value = getString(R.string.failed_checking_in)
        }
    }

    private fun updateFirebase(eventId: Int, checkinState: Int) {
        val current = detailsEvent.value
        // When no details have been published, nothing is written.
        if (current != null) {
            val database = FirebaseDatabase.getInstance()
            val myRef = database.getReference("events/" + eventId)
            myRef.keepSynced(false)
            myRef.setValue(Gson().toJson(current.attendees))
                .addOnCompleteListener { task ->
                    progressEvent.value = false
                    if (task.isSuccessful) {
                        checkinEvent.value = checkinState
                        return@addOnCompleteListener
                    }

                    progressEvent.value = false
                    errorEvent.value =
                        if (task.exception?.message != null) task.exception?.message else getString(R.string.error_syncing_data_to_firebase)
                }
        }
    }

    fun updateCheckinCount() {
        var count = 0
        // Recounts from the attendee list rather than adjusting the stored count, so the count
        // always matches the list.
        detailsEvent.value?.attendees!!.forEach { a ->
            if (a.checkedIn) {
                count++
            }
        }
        detailsEvent.value?.checkInsCount = count
        // Reassigning the same mutated holder makes observers receive it again.
        detailsEvent.value = detailsEvent.value
    }

    /**
     * Runs the full fetch again, and the sync it ends in replaces the previous database listener.
     */
    fun refresh(id: Int) {
        fetchDetails(id)
    }
}
