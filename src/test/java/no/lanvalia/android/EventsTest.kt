/*
 * Tests the events screen: a pull gesture reloads the list, a user with no events is told so, and
 * the menu opens settings. pullDown fakes the drag with raw touch events and then draws frames by
 * hand, since the refresh spinner tells its listener only when its view animation ends, and that
 * animation advances only as frames are drawn.
 */
package no.lanvalia.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import no.lanvalia.android.ui.events.EventsActivity
import no.lanvalia.android.ui.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView
import java.time.Duration

/** Job 4: the events screen reloads on a pull, tells of no events and opens settings. */
class EventsTest : AppTest() {

    private fun pullDown(view: View) {
        // The spinner tells the listener at the end of its view animation, which runs as frames are drawn.
        ShadowView.setUseRealViewAnimations(true)
        // All events share one down time, so the down, moves and up form one gesture.
        val time = SystemClock.uptimeMillis()
        val x = view.width / 2f
        // Down near the top, a short move to start the drag, a long one to pull far down, then
        // release.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)
                .forEach { (action, y) -> view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0)) }
        val frame = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        // View animations read the drawing time from the view's private attach info, so it is set
        // to the current clock before each draw to move the animation forward.
        val attachInfo = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(view)
        val drawingTime = attachInfo.javaClass.getDeclaredField("mDrawingTime").apply { isAccessible = true }
        // Twenty frames 50 ms apart give one second of looper time for the spinner's animation to
        // finish.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            drawingTime.setLong(attachInfo, SystemClock.uptimeMillis())
            view.draw(frame)
        }
        // Turned back off so later tests keep Robolectric's default of not running view
        // animations.
        ShadowView.setUseRealViewAnimations(false)
    }

    @Test
    fun pullToRefreshLoadsTheEventsAgain() {
        val list = showEvents(logIn("organiser", "babo123"))
        val shown = list.adapter

        pullDown(list.parent as View)

        // A new adapter instance shows the list was loaded again, not just redrawn, and three
        // events fill it once more.
        idleUntil { list.adapter !== shown && list.childCount == 3 }
    }

    @Test
    fun userWithoutEventsIsTold() {
        // This account has no events, so the screen only toasts.
        Robolectric.buildActivity(EventsActivity::class.java, logIn("newcomer", "welcome")).setup()

        idleUntil { ShadowToast.getTextOfLatestToast() == "No events found" }
    }

    @Test
    fun menuSettingsOpensSettings() {
        val events = Robolectric.buildActivity(EventsActivity::class.java, logIn("organiser", "babo123")).setup().get()

        shadowOf(events).clickMenuItem(R.id.action_settings)

        assertEquals(SettingsActivity::class.java.name, shadowOf(events).nextStartedActivity.component!!.className)
    }
}
