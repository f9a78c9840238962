/*
 * Tests the event details screen, its manual search and the attendee lists against a fresh backend
 * and the Firebase database. The helpers read and overwrite the record at events/<id>, which holds
 * the whole attendee list as one JSON string, to act as another client. search types into a field,
 * and confirm presses yes on the latest dialog. The tests check the cards' counts, that database
 * writes reach open screens, that manual check-in and out reach both the database and the server,
 * and that a destroyed list screen stops following the database.
 */
package no.lanvalia.android

import android.content.DialogInterface
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import no.lanvalia.android.data.models.Attendant
import no.lanvalia.android.data.models.Event
import no.lanvalia.android.data.models.User
import no.lanvalia.android.ui.eventdetails.attendees.AttendeesActivity
import no.lanvalia.android.ui.eventdetails.attendees.AttendeesViewModel
import no.lanvalia.android.ui.eventdetails.details.EventDetailsActivity
import no.lanvalia.android.ui.settings.SettingsActivity
import no.lanvalia.android.utils.InjectionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs 5, 6 and 7: event details, search with check-in or out by hand, and the sold and checked-in lists. */
class EventDetailsTest : AppTest() {

    /**
     * Each info card is a layout holding a tvValue text; this returns that text.
     */
    private fun card(screen: EventDetailsActivity, id: Int) = screen.findViewById<View>(id).text(R.id.tvValue)

    private fun storedAttendees(eventId: Int): List<Attendant> {
        var stored: List<Attendant>? = null
        // A single-value read: the listener fires once with the record's current value and is then
        // removed.
        FirebaseDatabase.getInstance().getReference("events/$eventId").addListenerForSingleValueEvent(object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
                // The record is a JSON string of attendees, not a tree of child nodes, so it is
                // parsed with Gson.
                stored = Gson().fromJson(snapshot.value as String, Array<Attendant>::class.java).toList()
            }

            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
        })
        // The listener runs only when the main looper is idled; if it has not run, stored stays
        // null and the !! below throws.
        shadowOf(Looper.getMainLooper()).idle()
        return stored!!
    }

    private fun writeByAnotherClient(eventId: Int, attendees: List<Attendant>) {
        // Writing the whole JSON string replaces every attendee at once, as a second device would.
        FirebaseDatabase.getInstance().getReference("events/$eventId").setValue(Gson().toJson(attendees))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types [query] into the search field and lets the pause after typing pass. */
    private fun search(field: EditText, query: String) {
        field.setText(query)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /**
     * Gives the resource of the row's check-in icon: the coloured one when checked in, the gray
     * one when not.
     */
    private fun icon(row: View) = shadowOf(row.findViewById<ImageView>(R.id.ivCheckedin).drawable).createdFromResId

    private fun confirm() {
        // Presses yes on the most recent dialog, which here is the manual check-in or check-out
        // question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun detailsShowCountsAndRevenueAndSyncTheDatabase() {
        val details = openEventDetails(0)

        // The first event has five tickets sold, two of them checked in, and 2850 in sales; the
        // database holds one entry per sold ticket.
        assertEquals("5", card(details, R.id.infoCardSold))
        assertEquals("2", card(details, R.id.infoCardCheckin))
        assertEquals("NOK 2850", card(details, R.id.infoCardSales))
        assertEquals(5, storedAttendees(101).size)

        // Another client clearing every checked-in flag shows in the card at once, with no
        // refresh.
        writeByAnotherClient(101, storedAttendees(101).onEach { it.checkedIn = false })
        assertEquals("0", card(details, R.id.infoCardCheckin))
        // The refresh reloads from the server, which still counts two check-ins, so the card
        // returns to 2.
        shadowOf(details).clickMenuItem(R.id.action_refresh)
        idleUntil { card(details, R.id.infoCardCheckin) == "2" }
        var told = 0
        // observeForever delivers the current value once, and the write below adds a second
        // delivery, so told ends at exactly 2.
        InjectionUtils.provideEventDetailsViewModel(details).detailsEvent.observeForever { told++ }
        writeByAnotherClient(101, storedAttendees(101))
        assertEquals(2, told)

        shadowOf(details).clickMenuItem(R.id.action_settings)
        // Settings is opened as a new activity, checked by its class name.
        assertEquals(SettingsActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
    }

    @Test
    fun refusedDetailsAreToldAndDisableTheControls() {
        // A token the server never issued makes the details request fail.
        InjectionUtils.provideActiveUserRepository(app).updateUser(User(token = "not-issued"))
        val details = Robolectric.buildActivity(EventDetailsActivity::class.java,
                EventDetailsActivity.newIntent(app, Event(id = 101, title = "Oslo Jazz Night"))).setup().get()

        idleUntil { ShadowToast.getTextOfLatestToast() == "Error loading event details" }
        // After the failure the scan button and both cards stop responding to clicks.
        listOf(R.id.ibScan, R.id.infoCardSold, R.id.infoCardCheckin).forEach { assertFalse(details.findViewById<View>(it).isClickable) }
    }

    @Test
    fun searchAndCheckInThenOutByHand() {
        val details = openEventDetails(0)
        val results = details.findViewById<RecyclerView>(R.id.rvSearchResults)
        // An all-capitals query still finds the attendee, so matching ignores case.
        search(details.findViewById(R.id.etSearch), "ANNA")
        idleUntil { results.visibility == View.VISIBLE && results.childCount == 1 }
        assertEquals("Anna Larsen", results.getChildAt(0).text(R.id.tvTitle))

        results.getChildAt(0).performClick()
        assertEquals("Do you want to check in Anna Larsen manually?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        confirm()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Checked in successfully" }
        // The check-in card rises from 2 to 3.
        idleUntil { card(details, R.id.infoCardCheckin) == "3" }
        assertEquals(R.drawable.colored_checkid_in_icon, icon(results.getChildAt(0)))
        // The check-in is recorded both in the shared database and on the server.
        assertEquals(true, storedAttendees(101).single { it.id == 1004 }.checkedIn)
        assertEquals(true, serverAttendee(101, 1004).checkedIn)

        // Tapping the same row again, now checked in, leads to a check-out.
        results.getChildAt(0).performClick()
        confirm()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Checked out successfully" }
        idleUntil { card(details, R.id.infoCardCheckin) == "2" }
        assertEquals(false, serverAttendee(101, 1004).checkedIn)

        search(details.findViewById(R.id.etSearch), "zzz")
        // Twenty rounds of one 16 ms frame and a 20 ms sleep give a search that finds nothing time
        // to finish before the list is checked as hidden.
        repeat(20) { idleUntil { true }; Thread.sleep(20) }
        assertEquals(View.GONE, results.visibility)
    }

    @Test
    fun soldAndCheckedInListsFilterToggleAndFollowTheDatabase() {
        val details = openEventDetails(0)
        // The check-in card opens a list holding only the two checked-in attendees, in stored
        // order.
        details.findViewById<View>(R.id.infoCardCheckin).performClick()
        val checkedIn = Robolectric.buildActivity(AttendeesActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        val checkedInList = checkedIn.findViewById<RecyclerView>(R.id.rvAttendees)
        assertEquals(listOf("Ola Hansen", "Ingrid Berg"), (0 until checkedInList.childCount).map { checkedInList.getChildAt(it).text(R.id.tvTitle) })

        details.findViewById<View>(R.id.infoCardSold).performClick()
        // The controller is kept so the screen can be destroyed further down.
        val soldScreen = Robolectric.buildActivity(AttendeesActivity::class.java, shadowOf(details).nextStartedActivity).setup()
        val sold = soldScreen.get()
        val list = sold.findViewById<RecyclerView>(R.id.rvAttendees)
        idleUntil { list.adapter!!.itemCount == 5 }

        // A lower-case part of a name matches one attendee, 1003, who is checked in, so the tap
        // below checks them out.
        search(sold.findViewById(R.id.etSearch), "berg")
        idleUntil { list.adapter!!.itemCount == 1 && list.childCount == 1 }
        list.getChildAt(0).performClick()
        confirm()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Checked out successfully" }
        idleUntil { storedAttendees(101).none { it.id == 1003 && it.checkedIn } }
        // The row's icon turns gray once the changed record comes back from the database.
        idleUntil { list.childCount == 1 && icon(list.getChildAt(0)) == R.drawable.gray_checkedin_icon }

        search(sold.findViewById(R.id.etSearch), "")
        idleUntil { list.adapter!!.itemCount == 5 }
        // Cutting the stored list to three shrinks the open list to three.
        writeByAnotherClient(101, storedAttendees(101).take(3))
        idleUntil { list.adapter!!.itemCount == 3 }

        // Taken by reflection before the screen is destroyed, so the view model can be inspected
        // afterwards.
        val model = AttendeesActivity::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.get(sold) as AttendeesViewModel
        soldScreen.destroy()
        writeByAnotherClient(101, storedAttendees(101).take(2))
        // After destroy the view model still holds three, so it no longer follows the database.
        assertEquals(3, model.attendeesEvent.value!!.size)
    }

    @Test
    fun checkInCardOfAnEventWithoutCheckInsTellsSo() {
        // The second event has no check-ins, so its check-in list toasts instead of listing
        // anyone.
        val details = openEventDetails(1)
        details.findViewById<View>(R.id.infoCardCheckin).performClick()
        Robolectric.buildActivity(AttendeesActivity::class.java, shadowOf(details).nextStartedActivity).setup()

        assertEquals("No check-in yet", ShadowToast.getTextOfLatestToast())
    }
}
