/*
 * Shows an event's attendees and keeps them in step with a Firebase Realtime Database node at
 * events/<id>, which stores the whole attendee list as one JSON string. fetchAttendees publishes
 * the cached list and, after an anonymous sign-in if needed, attaches a value listener. Each
 * remote update replaces eventDetails.attendees and republishes the filtered list. checkIn asks
 * the tickets repository to toggle an attendant, updates the matching in-memory entries, then
 * serializes eventDetails.attendees back to the same node. The outcome is reported through
 * checkinEvent, progressEvent and errorEvent.
 */
package no.lanvalia.android.ui.eventdetails.attendees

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
import no.lanvalia.android.data.repositories.ActiveUserRepository
import no.lanvalia.android.data.repositories.TicketsRepository
import no.lanvalia.android.ui.base.BaseViewModel
import no.lanvalia.android.ui.eventdetails.details.EventDetailsDataHolder
import no.lanvalia.android.utils.DateUtils
import no.lanvalia.android.utils.InjectionUtils

class AttendeesViewModel(
    app: Application,
    private val eventDetails: EventDetailsDataHolder,
    private val isSoldScreen: Boolean) : BaseViewModel(app) {

    private val activeUserRepository: ActiveUserRepository = InjectionUtils.provideActiveUserRepository(app)
    val attendeesEvent = MutableLiveData<List<Attendant>>()
    val checkinEvent = MutableLiveData<Int>()
    private var attendant: Attendant? = null
    private var auth = FirebaseAuth.getInstance()
    private var attendeesRef: DatabaseReference? = null
    private var attendeesListener: ValueEventListener? = null
    /**
     * The !! requires a logged-in user when the view model is built; a null user throws
     * NullPointerException here.
     */
    private val ticketsRepository: TicketsRepository =
        InjectionUtils.provideTicketsRepository(activeUserRepository.user!!.token)

    /**
     * The cached list is published before any Firebase data arrives; later snapshots republish it
     * through filterAttendees.
     */
    fun fetchAttendees() {
        filterAttendees()
        preStartListeningForChangesFromFirebase()
    }

    /**
     * On the sold screen every attendee is shown, otherwise only checked-in ones, so 5 attendees
     * with 2 checked in show 2. filterTo copies references, so the published elements are the same
     * Attendant objects as in eventDetails.attendees.
     */
    private fun filterAttendees() {
        if (isSoldScreen) {
            attendeesEvent.value = eventDetails.attendees
        } else {
            val attendants = arrayListOf<Attendant>()
            eventDetails.attendees.filterTo(attendants) { it.checkedIn }
            attendeesEvent.value = attendants
        }
    }

    /**
     * If anonymous sign-in fails, no listener is attached and the exception message, or a fallback
     * string, is shown.
     */
    private fun preStartListeningForChangesFromFirebase() {
        if (auth.currentUser == null) {
            auth.signInAnonymously()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        startListeningForChangesFromFirebase()
                    } else {
                        progressEvent.value = false
                        errorEvent.value = if (task.exception?.message != null) {
                            task.exception?.message
                        } else {
                            getString(R.string.error_authenticating_with_firebase)
                        }
                    }
                }
        } else {
            startListeningForChangesFromFirebase()
        }
    }

    private fun startListeningForChangesFromFirebase() {
        val myRef = FirebaseDatabase.getInstance().getReference("events/${eventDetails.id}")
        myRef.keepSynced(false)
        // One listener at a time: a fetch replaces the previous one, and onCleared removes it.
        attendeesListener?.let { attendeesRef?.removeEventListener(it) }
        attendeesRef = myRef
        attendeesListener = myRef.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                logE("Cancelled: ${error.message}")
            }

            // The node value is parsed as a JSON array of Attendant, the format updateFirebase
            // writes. A missing node (null value) or bad JSON throws inside the try, is printed,
            // and leaves the current list unchanged.
            override fun onDataChange(snapshot: DataSnapshot) {
                try {
                    val gson = Gson()
                    val newAttendants = gson.fromJson(
                            snapshot.value as String,
                            Array<Attendant>::class.java)
                            .toList()
                    // Replacing the holder's list means later check-ins modify, and updateFirebase
                    // writes, the latest remote data.
                    eventDetails.attendees = newAttendants
                    filterAttendees()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
    }

    override fun onCleared() {
        attendeesListener?.let { attendeesRef?.removeEventListener(it) }
    }

    /**
     * Without a connection the repository is never called. Otherwise the attendant is toggled:
     * checked out becomes checked in, and checked in becomes checked out.
     */
    fun checkIn(provider: String, attendant: Attendant) {
        if (!checkInternetConnection()) {
            progressEvent.value = false
            errorEvent.value = getString(R.string.no_internet_connection)
        } else {
            progressEvent.value = true
            this.attendant = attendant
            ticketsRepository.checkin(provider, attendant.id, eventDetails.id).observeForever {
                if (it == true) {
                    // The new state is the inverse of the passed attendant's flag. For example,
                    // false gives true with checkInDate set to the current time in seconds, and
                    // true gives false with checkInDate reset to 0.
                    val toCheckIn = !attendant.checkedIn
                    // Entries are matched by id, and the loop stops at the first match; the !!
                    // assumes fetchAttendees has already published a list.
                    for (currentAttendant in attendeesEvent.value!!) {
                        if (attendant.id == currentAttendant.id) {
                            currentAttendant.checkedIn = toCheckIn
                            currentAttendant.checkInDate = if (toCheckIn) DateUtils.getCurrentDateInSeconds() else 0
                            attendant.checkedIn = toCheckIn
                            break
                        }
                    }
                    // The holder's list is what updateFirebase serializes, so this loop is what
                    // carries the change to Firebase.
                    for (currentAttendant in eventDetails.attendees) {
                        if (attendant.id == currentAttendant.id) {
                            currentAttendant.checkedIn = toCheckIn
                            currentAttendant.checkInDate = if (toCheckIn) DateUtils.getCurrentDateInSeconds() else 0
                            attendant.checkedIn = toCheckIn
                            break
                        }
                    }

                    // 1 = checked in, 2 = checked out
                    preUpdateFirebase(if (toCheckIn) {
                        1
                    } else {
                        2
                    })
                } else {
                    progressEvent.value = false
                    errorEvent.value = getString(R.string.failed_checking_in)
                }
            }
        }
    }

    /**
     * The write is made only when a list has been published, with the same sign-in and error
     * handling as before listening.
     */
    private fun preUpdateFirebase(checkinState: Int) {
        if (attendeesEvent.value != null) {
            if (auth.currentUser == null) {
                auth.signInAnonymously()
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            updateFirebase(checkinState)
                        } else {
                            progressEvent.value = false
                            errorEvent.value = if (task.exception?.message != null) {
                                task.exception?.message
                            } else {
                                getString(R.string.error_authenticating_with_firebase)
                            }
                        }
                    }
            } else {
                updateFirebase(checkinState)
            }
        }
    }

    /**
     * The whole node is overwritten with the holder's list, which also triggers the value listener
     * with the new data. On success the screen receives 1 for a check-in or 2 for a check-out.
     */
    private fun updateFirebase(checkinState: Int) {
        val ref = FirebaseDatabase.getInstance().getReference("events/${eventDetails.id}")
        ref.keepSynced(false)
        ref.setValue(Gson().toJson(eventDetails.attendees))
            .addOnCompleteListener { task ->
                progressEvent.value = false
                if (task.isSuccessful) {
                    checkinEvent.value = checkinState
                } else {
                    progressEvent.value = false
                    errorEvent.value = if (task.exception?.message != null) {
                        task.exception?.message
                    } else {
                        getString(R.string.error_syncing_data_to_firebase)
                    }
                }
            }
    }
}
