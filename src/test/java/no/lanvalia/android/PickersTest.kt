/*
 * Opens the date and time picker fragments over the settings screen and reads their dialogs back.
 * For the date picker it checks the starting date, its minimum and maximum in milliseconds, and
 * the accent colour of the dialog's theme. For the time picker it checks the starting hour and
 * minute.
 */
package no.lanvalia.android

import android.app.DatePickerDialog
import android.os.Looper
import no.lanvalia.android.ui.settings.SettingsActivity
import no.lanvalia.android.utils.DatePickerFragment
import no.lanvalia.android.utils.DateUtils
import no.lanvalia.android.utils.TimePickerFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** Job 11: the date and time picker dialogs open on what was set, within the set limits, in the MyDialog style. */
class PickersTest : AppTest() {

    @Test
    fun pickersOpenOnTheSetDateAndTimeWithinTheLimits() {
        // The settings screen only hosts the fragments here; its fragment manager shows them.
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

        val datePicker = DatePickerFragment().apply {
            setDate("2027-01-15", DateUtils.SERVER_DATE_FORMAT)
            setMinDate("2027-01-01", DateUtils.SERVER_DATE_FORMAT)
            setMaxDate("2027-02-28", DateUtils.SERVER_DATE_FORMAT)
        }
        datePicker.show(screen.supportFragmentManager, "date")
        // show commits a fragment transaction, and idling the looper runs it so the dialog exists.
        shadowOf(Looper.getMainLooper()).idle()
        val dateDialog = datePicker.dialog as DatePickerDialog
        // Calendar months count from zero, so January is 0 while the year and day read as written.
        assertEquals(listOf(2027, Calendar.JANUARY, 15), dateDialog.datePicker.run { listOf(year, month, dayOfMonth) })
        // The limits are compared as milliseconds, converted with the same format that was used to
        // set them.
        assertEquals(DateUtils.convertToMillies("2027-01-01", DateUtils.SERVER_DATE_FORMAT), dateDialog.datePicker.minDate)
        assertEquals(DateUtils.convertToMillies("2027-02-28", DateUtils.SERVER_DATE_FORMAT), dateDialog.datePicker.maxDate)
        // The dialog's theme maps colorAccent to the app's primary colour.
        val accent = dateDialog.context.obtainStyledAttributes(intArrayOf(R.attr.colorAccent))
        assertEquals(screen.resources.getColor(R.color.colorPrimary), accent.getColor(0, 0))
        dateDialog.dismiss()

        val timePicker = TimePickerFragment().apply { setTime("14:35:00", DateUtils.SERVER_TIME_FORMAT) }
        timePicker.show(screen.supportFragmentManager, "time")
        shadowOf(Looper.getMainLooper()).idle()
        // The hour and minute are read from the dialog's saved state under the keys hour and
        // minute, so 14:35 gives 14 and 35.
        val state = timePicker.dialog!!.onSaveInstanceState()
        assertEquals(listOf(14, 35), listOf(state.getInt("hour"), state.getInt("minute")))
    }
}
