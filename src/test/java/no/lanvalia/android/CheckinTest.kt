/*
 * Drives the check-in scanner under Robolectric. openScanner registers a camera and instant beeps,
 * walks from the first event's details to the scanner, and answers the permission screen that
 * comes on top of it. The tests then feed scan URLs straight into onQRCodeRead rather than camera
 * frames. After each scan they read the background drawable, result text, button, beep player
 * state and the overlay pixel at the reported corner. Other tests call the tickets repository
 * directly, stop the backend or delete the event's database record mid-session, and deny the
 * permission.
 */
package no.lanvalia.android

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.hardware.Camera
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.karumi.dexter.DexterActivity
import no.lanvalia.android.ui.checkin.CheckinActivity
import no.lanvalia.android.utils.InjectionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** Job 8: checking attendees in by scanning their tickets' QR codes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CheckinTest : AppTest() {

    /** Opens the scanner from the first event's details and answers the camera permission request. */
    private fun openScanner(grant: Boolean): ActivityController<CheckinActivity> {
        // Registers the camera feature and a single camera, id 0, with Robolectric's shadows so
        // the scanner has one to use.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        // The host's player knows the beeps: 150 ms long and ready at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(150, 0) }
        val details = openEventDetails(0)
        details.findViewById<View>(R.id.ibScan).performClick()
        // setup runs create, start and resume, so the scanner is already resumed when the
        // permission request appears.
        val scanner = Robolectric.buildActivity(CheckinActivity::class.java, shadowOf(details).nextStartedActivity).setup()

        // The permission screen comes on top of the scanner, which resumes when it is answered.
        scanner.pause()
        // The permission screen is started from the application context, so its intent is taken
        // from the app's shadow, not the scanner's.
        val permission = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Only the granted case records the permission in the package manager; the denied case
        // leaves it ungranted.
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Hands the answer to the permission screen as the system would once the user chooses.
        permission.onRequestPermissionsResult(42, arrayOf(Manifest.permission.CAMERA),
                intArrayOf(if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        scanner.resume()
        // Drains the main looper so work posted after the answer, such as the toast in the denied
        // case, has run before the tests look.
        shadowOf(Looper.getMainLooper()).idle()
        return scanner
    }

    private fun CheckinActivity.scan(attendeeId: Int, securityCode: String) {
        // Passes a URL holding ticket_id and security_code, with one corner point at (20, 20) that
        // overlayAtCorner samples later.
        onQRCodeRead("https://lanvalia.example/?ticket_id=$attendeeId&security_code=$securityCode", arrayOf(PointF(20f, 20f)))
        // The next button shows after success and after failure alike, so its visibility marks the
        // end of a scan.
        idleUntil { findViewById<View>(R.id.btnNext).visibility == View.VISIBLE }
    }

    /**
     * Reads a private MediaPlayer field by its name through reflection and gives its shadow's
     * state; a renamed field makes this throw NoSuchFieldException.
     */
    private fun CheckinActivity.beep(player: String) = shadowOf(CheckinActivity::class.java.getDeclaredField(player)
            .apply { isAccessible = true }.get(this) as MediaPlayer).state

    /** The colour that the scanner's overlay shows where the reader found the code's corner. */
    private fun CheckinActivity.overlayAtCorner(): Int {
        val overlay = findViewById<View>(R.id.pointsView)
        // ARGB_8888 keeps the alpha channel, so a spot nothing was drawn on reads as
        // Color.TRANSPARENT, which is 0.
        val picture = Bitmap.createBitmap(overlay.width, overlay.height, Bitmap.Config.ARGB_8888)
        overlay.draw(Canvas(picture))
        // (20, 20) is the centre of the dot drawn for the point that scan passes in, so it reads
        // yellow while that dot is shown.
        return picture.getPixel(20, 20)
    }

    /**
     * createdFromResId gives the resource the background drawable was loaded from, compared below
     * with the green, purple and red backgrounds.
     */
    private fun CheckinActivity.background() = shadowOf(findViewById<ImageView>(R.id.ivBackground).drawable).createdFromResId

    @Test
    fun scanChecksInOnceAndTellsOfRepeatsAndUnknownCodes() {
        val scanner = openScanner(grant = true).get()
        val result = scanner.findViewById<TextView>(R.id.tvResult)
        val next = scanner.findViewById<Button>(R.id.btnNext)

        // First scan of this ticket: green background, success text, the positive beep started and
        // the dot drawn.
        scanner.scan(1001, "a1b2c3")
        assertEquals(R.drawable.green_vector_bg, scanner.background())
        assertEquals("Check-in successful", result.text.toString())
        assertEquals("Scan next", next.text.toString())
        assertEquals(ShadowMediaPlayer.State.STARTED, scanner.beep("positiveSoundPlayer"))
        assertEquals(Color.YELLOW, scanner.overlayAtCorner())
        // The check-in must also reach the backend, polled through the repository until checkedIn
        // is true.
        idleUntil { serverAttendee(101, 1001).checkedIn }

        // Scan next resets the screen: dot gone, purple background, prompt text back and the
        // button hidden.
        next.performClick()
        assertEquals(Color.TRANSPARENT, scanner.overlayAtCorner())
        assertEquals(R.drawable.purple_vector_bg, scanner.background())
        assertEquals("Scan to check in", result.text.toString())
        assertEquals(View.GONE, next.visibility)

        // The same ticket again is refused and the earlier check-in's time is shown as hh:mm with
        // AM or PM.
        scanner.scan(1001, "a1b2c3")
        assertEquals(R.drawable.red_vector_bg, scanner.background())
        assertTrue(result.text.toString(), result.text.matches(Regex("Already checked in\nat \\d\\d:\\d\\d [AP]M")))
        // The refusal starts the other player, so success and refusal each have their own beep.
        assertEquals(ShadowMediaPlayer.State.STARTED, scanner.beep("negativeSoundPlayer"))
        next.performClick()

        // A ticket checked in on an earlier day shows the day instead of the time.
        scanner.scan(1002, "d4e5f6")
        assertEquals("Already checked in\non Sun, 1 Nov", result.text.toString())
        next.performClick()

        // A security code that doesn't match gives the failure text, and the button offers a retry
        // instead of scan next.
        scanner.scan(1001, "not-a-code")
        assertEquals("Failed\nchecking in", result.text.toString())
        assertEquals("Try again", next.text.toString())
    }

    @Test
    fun serverTellingOfAnEarlierCheckInCountsAsCheckedIn() {
        // The login is used only to save a user and its token; no events screen is opened.
        logIn("organiser", "babo123")
        val tickets = InjectionUtils.provideTicketsRepository(savedUser()!!.token)

        // Arguments go security code first, then ticket id, the reverse of scan; ticket 1002 was
        // checked in before and the server says so.
        val earlier = tickets.checkin("d4e5f6", "1002")
        val unknown = tickets.checkin("not-a-code", "1001")
        // Both requests run at once, so the wait holds until both LiveData values are set.
        idleUntil { earlier.value != null && unknown.value != null }
        assertEquals(true, earlier.value)
        // A code the server doesn't know yields false, while an earlier check-in yields true.
        assertEquals(false, unknown.value)
    }

    @Test
    fun lostServerOrEventRecordIsToldAsAFailure() {
        val scanner = openScanner(grant = true).get()
        val result = scanner.findViewById<TextView>(R.id.tvResult)

        // The shared database takes the check-in, then the server can't be reached.
        backend.stop()
        scanner.scan(1001, "a1b2c3")
        // This failure text differs from the unknown-code one, which lets the two cases be told
        // apart.
        idleUntil { result.text.toString() == "Check-in failed" }
        // Clears the result so the next scan starts from the prompt.
        scanner.findViewById<Button>(R.id.btnNext).performClick()

        // Another client removed the event's record from the shared database.
        FirebaseDatabase.getInstance().getReference("events/101").setValue(null)
        // Ticket 1004 starts unchecked, so only the deleted record can make this scan fail.
        scanner.scan(1004, "j1k2l3")
        // No wait is needed: scan already waited for the next button before this text is read.
        assertEquals("Failed\nchecking in", result.text.toString())
    }

    @Test
    fun deniedCameraClosesTheScanner() {
        val scanner = openScanner(grant = false).get()

        assertEquals("You must grant camera permission to scan QR codes", ShadowToast.getTextOfLatestToast())
        assertTrue(scanner.isFinishing)
    }
}
