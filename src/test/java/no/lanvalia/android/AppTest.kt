package no.lanvalia.android

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.annotation.StringRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.karumi.dexter.Dexter
import com.solridex.xapotask.data.apis.ApiManagerImpl
import no.lanvalia.android.data.models.Attendant
import no.lanvalia.android.data.models.User
import no.lanvalia.android.data.prefs.PrefsManagerImpl
import no.lanvalia.android.data.repositories.ActiveUserRepository
import no.lanvalia.android.data.repositories.SettingsRepository
import no.lanvalia.android.ui.eventdetails.details.EventDetailsActivity
import no.lanvalia.android.ui.events.EventsActivity
import no.lanvalia.android.ui.login.LoginActivity
import no.lanvalia.android.utils.InjectionUtils
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Base of the app's tests: each test gets a fresh backend stand-in loaded from data.json, and none
 * of the singletons that an earlier test in this JVM left behind.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var backend: Backend
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        // The fields are private statics, so they are reached by reflection, and the null receiver
        // of set marks them as static.
        listOf(ApiManagerImpl::class.java to "apiManagerImpl", ActiveUserRepository::class.java to "activeUserRepository",
                SettingsRepository::class.java to "settingsRepository", FirebaseDatabase::class.java to "instance",
                FirebaseAuth::class.java to "instance", Dexter::class.java to "instance").forEach { (type, field) ->
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // Port 0 lets the system pick a free port, so the URL is read back from the started
        // backend.
        backend = Backend.start(0)
        // Set before any screen is built in the test, so every screen the test opens reads this
        // test's URL.
        System.setProperty("babo.backend.url", backend.url())
    }

    @After
    fun stopBackend() = backend.stop()

    /** Taps the view that shows the text [textId], as a user taps a button. */
    protected fun click(activity: Activity, @StringRes textId: Int) {
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT)
        // single() fails the test when no view, or more than one view, shows the text.
        found.single().performClick()
        // Runs the work that the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Logs in on the username form and gives the intent of the screen that the login opens. */
    protected fun logIn(username: String, password: String): Intent {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etUsername).setText(username)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        click(login, R.string.login)
        // peek leaves the intent in place for nextStartedActivity to take below.
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        return shadowOf(login).nextStartedActivity
    }

    /** Opens the events screen with [intent] and gives its list once the events have arrived. */
    protected fun showEvents(intent: Intent): RecyclerView {
        val list = Robolectric.buildActivity(EventsActivity::class.java, intent).setup().get().findViewById<RecyclerView>(R.id.rvEvents)
        // Waits until every item is also laid out as a child, so getChildAt reaches each row.
        idleUntil { list.adapter!!.itemCount > 0 && list.childCount == list.adapter!!.itemCount }
        return list
    }

    /** Logs in as the organiser and opens the event in [row] of the events screen, once its details are shown. */
    protected fun openEventDetails(row: Int): EventDetailsActivity {
        val list = showEvents(logIn("organiser", "babo123"))
        list.getChildAt(row).performClick()
        // The row click starts the details screen from the events activity, so that activity's
        // shadow holds the intent.
        val intent = shadowOf(list.context as Activity).nextStartedActivity
        val details = Robolectric.buildActivity(EventDetailsActivity::class.java, intent).setup().get()
        // The sold count shows "0" until the details arrive.
        idleUntil { details.findViewById<View>(R.id.infoCardSold).text(R.id.tvValue) != "0" }
        return details
    }

    /** The attendee as the backend holds it now, fetched through the app's own repository. */
    protected fun serverAttendee(eventId: Int, attendeeId: Int): Attendant {
        // Uses the token of the user that the login saved; fails with a null pointer when no one
        // is logged in.
        val tickets = InjectionUtils.provideTicketsRepository(InjectionUtils.provideActiveUserRepository(app).user!!.token).tickets(eventId)
        idleUntil { tickets.value != null }
        return tickets.value!!.flatMap { it.attendees }.single { it.id == attendeeId }
    }

    /** The user that the app keeps as logged in, as saved in its preferences. */
    protected fun savedUser() = PrefsManagerImpl(app).load<User>("active_user", User::class.java)

    protected fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Runs the main looper a frame at a time until [done] holds, while the backend's answers arrive
     * from OkHttp's threads and background searches from AsyncTask's.
     */
    protected fun idleUntil(done: () -> Boolean) {
        // Gives up after 500 rounds: 8 s of looper time and at least 10 s of real sleep.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // The condition is checked only after a frame, so even one that already holds costs a
            // frame.
            if (done()) return
            // The real sleep lets the other threads post their results; idling the looper alone
            // does not wait for them.
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}
