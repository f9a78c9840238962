/*
 * Checks the settings screen under Robolectric. Picking Norwegian saves "nb" and retitles the
 * toolbar, and newly built screens keep that choice until English is picked. The log-out dialog
 * either forgets the saved user and restarts at the splash screen or, when declined, changes
 * nothing.
 */
package no.lanvalia.android

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.RadioButton
import android.widget.TextView
import no.lanvalia.android.ui.login.LoginActivity
import no.lanvalia.android.ui.settings.SettingsActivity
import no.lanvalia.android.ui.splash.SplashActivity
import no.lanvalia.android.utils.InjectionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** Jobs 9 and 10: changing the language, and logging out. */
class SettingsTest : AppTest() {

    @Test
    fun norwegianIsSavedAndShownUntilEnglishIsChosen() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        settings.get().findViewById<RadioButton>(R.id.rbNorwegian).performClick()
        // Without idling, work that the click posted to the main thread might not have run, and
        // the asserts could see the state from before the click.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("nb", InjectionUtils.provideSettingsRepository(app).getLanguage())
        assertEquals("Innstillinger", settings.get().findViewById<TextView>(R.id.tvToolbarTitle).text.toString())

        // A new screen is built so that its checked button proves the choice outlived the activity
        // that made it.
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertTrue(again.findViewById<RadioButton>(R.id.rbNorwegian).isChecked)
        again.findViewById<RadioButton>(R.id.rbEnglish).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Settings", Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
                .findViewById<TextView>(R.id.tvToolbarTitle).text.toString())
    }

    /** Logs in, taps log out in settings and answers the confirmation with [button]; gives the settings screen. */
    private fun logOut(button: Int): SettingsActivity {
        logIn("organiser", "babo123")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The tap only opens a confirmation dialog. The latest shown dialog is taken from
        // ShadowAlertDialog, and the given button is pressed.
        click(settings, R.string.logout)
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return settings
    }

    @Test
    fun confirmedLogoutForgetsTheUserAndStartsOver() {
        val settings = logOut(DialogInterface.BUTTON_POSITIVE)

        assertNull(savedUser())
        val splashIntent = shadowOf(settings).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splashIntent.component!!.className)
        // Masking with FLAG_ACTIVITY_CLEAR_TASK checks that one bit, whatever other flags the
        // intent has.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, splashIntent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, splashIntent).setup().get()
        // Two seconds of looper time let the splash delay pass. With no saved user, it must open
        // the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun declinedLogoutChangesNothing() {
        val settings = logOut(DialogInterface.BUTTON_NEGATIVE)

        assertNotNull(savedUser())
        // nextStartedActivity is null when nothing was started, so a declined log-out must not
        // leave the screen.
        assertNull(shadowOf(settings).nextStartedActivity)
    }
}
