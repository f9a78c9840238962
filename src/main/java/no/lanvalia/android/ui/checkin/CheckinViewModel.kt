/*
 * Checks an attendee into an event by matching the scanned security code against the attendee list
 * stored under events/<id> in Firebase Realtime Database, signing in anonymously first when no
 * Firebase user exists. A match not yet checked in is marked with the current time and the whole
 * list is written back. A success is then posted before the ticket server is told, with retries.
 * Every failure, from sign-in to the server call, is posted as text on errorEvent. The
 * already-checked-in message shows the stored time, or the date if it was not today.
 */
package no.lanvalia.android.ui.checkin

import android.app.Application
import android.arch.lifecycle.MutableLiveData

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson

import java.util.Locale

import no.lanvalia.android.R
import no.lanvalia.android.data.enums.Language
import no.lanvalia.android.data.models.Attendant
import no.lanvalia.android.ui.base.BaseViewModel
import no.lanvalia.android.utils.DateUtils
import no.lanvalia.android.utils.InjectionUtils
import no.lanvalia.android.utils.Utils

class CheckinViewModel(app: Application) : BaseViewModel(app) {
    private val activeUserRepository = InjectionUtils.provideActiveUserRepository(app)
    private val settingsRepository = InjectionUtils.provideSettingsRepository(app)
    private var auth = FirebaseAuth.getInstance()
    private var attendees: List<Attendant>? = null
    val checkinEvent = MutableLiveData<Boolean>()
    /**
     * Reads the active user's token at construction, so a user must be stored before this view
     * model is created.
     */
    private val ticketsRepository = InjectionUtils.provideTicketsRepository(activeUserRepository.user!!.token)

    fun checkIn(ticketId: String, securityCode: String, eventId: Int) {
        if (auth.currentUser == null) {
            auth.signInAnonymously().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    checkUserInFirebase(eventId, securityCode, ticketId)
                } else {
                    errorEvent.value = task.exception?.message ?: getString(R.string.error_authenticating_with_firebase)
                }
            }
        } else {
            checkUserInFirebase(eventId, securityCode, ticketId)
        }
    }

    private fun checkUserInFirebase(eventId: Int, securityCode: String, ticketId: String) {
        val db = FirebaseDatabase.getInstance()
        // The same path and sync setting are used again by updateFirebase, which overwrites what
        // is read here.
        val eventRef = db.getReference("events/$eventId").apply {
            keepSynced(false)
        }
        eventRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // The event node holds the attendee list as one JSON string, not as child nodes; a
                // missing or non-string value gives no attendants.
                attendees = Gson().fromJson(snapshot.value as? String, Array<Attendant>::class.java)?.asList() ?: listOf()
                // Only securityCode is compared; ticketId is carried through to the server call.
                var userFound = false
                for (attendant in attendees!!) {
                    if (attendant.securityCode == securityCode) {
                        userFound = true
                        if (attendant.checkedIn) {
                            // The stored checkInDate is in seconds and is multiplied by 1000
                            // before conversion, so for example 90 becomes 90000 milliseconds. A
                            // time today is shown as hh:mm a and any other day as E, d MMM, in the
                            // app's language.
                            errorEvent.value =
                                    if (attendant.checkInDate != 0L) { // 0 when no check-in time was stored
                                        "${getString(R.string.already_checked_in)}\n${
                                        attendant.checkInDate.apply { Utils.logE("Date: $this") }.let {
                                            val date = DateUtils.convertToCalendar(it * 1000)
                                            if (DateUtils.isToday(date)) {
                                                Utils.logE("11111111")
                                                "${getString(R.string.at)} ${DateUtils.convertToString(date, "hh:mm a", getLocale())}"
                                            } else {
                                                Utils.logE("2222222")
                                                "${getString(R.string.on)} ${DateUtils.convertToString(date, "E, d MMM", getLocale())}"
                                            }
                                        }
                                        }"
                                    } else {
                                        getString(R.string.already_n_checked_in)
                                    }
                        } else {
                            // Changes the object inside attendees in place, so the list serialized
                            // by updateFirebase carries the new flag and time.
                            attendant.checkedIn = true
                            attendant.checkInDate = DateUtils.getCurrentDateInSeconds()

                            updateFirebase(eventId, securityCode, ticketId)
                        }
                        // Stops at the first match, so a duplicate security code further down the
                        // list is never examined.
                        break
                    }
                }

                if (!userFound) {
                    errorEvent.value = getString(R.string.failed_n_checking_in)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                errorEvent.value = error.message
            }
        })
    }

    private fun getLocale(): Locale {
        // Falls back to English when no language has been saved.
        return Locale(settingsRepository.getLanguage() ?: Language.ENGLISH.lang)
    }

    private fun updateFirebase(eventId: Int, securityCode: String, ticketId: String) {
        val db = FirebaseDatabase.getInstance()
        val eventRef = db.getReference("events/$eventId").apply {
            keepSynced(false)
        }
        // The list is stored back as one JSON string, the same form onDataChange parses.
        eventRef.setValue(Gson().toJson(attendees)).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // Success is shown before the server call, so a later server failure reaches the
                // screen as an error after the green result.
                checkinEvent.value = true
                checkinServer(securityCode, ticketId, eventId)
            } else {
                errorEvent.value = task.exception?.message ?: getString(R.string.error_syncing_data_to_firebase)
            }
        }
    }

    private fun checkinServer(securityCode: String, ticketId: String, eventId: Int, attempts: Int = 3) {
        // Retries on a non-true result until the attempts run out, then tells of the failure.
        ticketsRepository.checkin(securityCode, ticketId).observeForever {
            // With the default of 3 the server sees at most three calls, with attempts 3, 2 and 1.
            // When the third yields anything other than true, the failure text is posted.
            if (it != true) {
                if (attempts > 1) checkinServer(securityCode, ticketId, eventId, attempts - 1)
                else errorEvent.value = getString(R.string.checkin_failed)
            }
        }
    }
}
