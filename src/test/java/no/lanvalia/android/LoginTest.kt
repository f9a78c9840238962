/*
 * Tests the login screen in its two modes, username with password and API key. Successful logins
 * are judged by the screen they start, the user saved in preferences and the events then shown.
 * Failures are judged by the toast, and by no screen started and no user saved.
 */
package no.lanvalia.android

import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import no.lanvalia.android.ui.events.EventsActivity
import no.lanvalia.android.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Jobs 2 and 3: logging in with username and password, or with an API key. */
class LoginTest : AppTest() {

    @Test
    fun usernameLoginSavesUserAndShowsTheirEvents() {
        val next = logIn("organiser", "babo123")

        assertEquals(EventsActivity::class.java.name, next.component!!.className)
        assertEquals("organiser@lanvalia.example", savedUser()!!.email)
        val token = savedUser()!!.token
        // Neither the token nor the start of the e-mail may appear in any log line Robolectric
        // captured.
        assertTrue(ShadowLog.getLogs().none { token in it.msg || "organiser@" in it.msg })
        val list = showEvents(next)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Oslo Jazz Night", "Bergen Food Festival", "Tech Meetup Trondheim"), rows.map { it.text(R.id.tvTitle) })
        // Dates show in 12-hour time, and a one-digit month is not padded with a zero, as the
        // second row shows.
        assertEquals("2026-12-19 08:00 PM", rows[0].text(R.id.tvDate))
        assertEquals("2027-1-15 12:00 PM", rows[1].text(R.id.tvDate))
    }

    @Test
    fun emptyFieldOrWrongPasswordKeepsTheForm() {
        // Built directly rather than through logIn, to check the form's own refusals.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etUsername).setText("organiser")
        // Only the username is filled, so the form refuses before sending anything.
        click(login, R.string.login)
        assertEquals("Username and password are required", ShadowToast.getTextOfLatestToast())

        // This time from the keyboard's done key on the password.
        login.findViewById<EditText>(R.id.etPassword).apply { setText("wrong") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Login failed" }
        // A wrong password starts no screen and saves no user.
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(savedUser())
    }

    @Test
    fun apiKeyLoginShowsOnlyTheKeysFirstEvent() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<RadioButton>(R.id.rbApi).performClick()
        // Runs anything the radio button posted before the login is tapped.
        shadowOf(Looper.getMainLooper()).idle()
        click(login, R.string.login)
        assertEquals("API key is required", ShadowToast.getTextOfLatestToast())

        // The done key on the key field submits it just as the button does.
        login.findViewById<EditText>(R.id.etApi).apply { setText("KEY-TRD-103") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }

        val list = showEvents(shadowOf(login).nextStartedActivity)
        // An API key login lists only the event tied to the key.
        assertEquals(1, list.childCount)
        assertEquals("Tech Meetup Trondheim", list.getChildAt(0).text(R.id.tvTitle))
        // That event's id is saved with the user as the active event.
        assertEquals(103, savedUser()!!.activeEventId)
    }
}
