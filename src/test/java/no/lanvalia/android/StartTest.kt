/*
 * Checks the launch path under Robolectric. The launcher intent opens the splash screen with a
 * visible progress bar, and the login form starts once 2000 ms of main-looper time have passed. A
 * saved user makes the splash screen start the events screen at once.
 */
package no.lanvalia.android

import android.os.Looper
import android.view.View
import no.lanvalia.android.data.models.User
import no.lanvalia.android.ui.events.EventsActivity
import no.lanvalia.android.ui.login.LoginActivity
import no.lanvalia.android.ui.splash.SplashActivity
import no.lanvalia.android.utils.InjectionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 1: the launcher's splash leads to the login form, or at once to the events of a saved user. */
class StartTest : AppTest() {

    @Test
    fun launcherShowsSplashThenLoginForm() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.progressBar).visibility)

        // Idling 1900 ms and then 100 more pins the delay: nothing has started just before 2000
        // ms, and the login form has started by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertNotNull(login.findViewById(R.id.etUsername))
        assertNotNull(login.findViewById(R.id.etPassword))
    }

    @Test
    fun savedUserOpensEventsAtOnce() {
        InjectionUtils.provideActiveUserRepository(app).updateUser(User(token = "saved-token"))

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        // The looper is not idled here, so the events screen must be started during setup, without
        // waiting out the splash delay.
        assertEquals(EventsActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
