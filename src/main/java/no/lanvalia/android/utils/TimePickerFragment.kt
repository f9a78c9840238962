/*
 * Shows a time picker dialog preset from a stored Calendar. Callers fill the Calendar through
 * either setTime overload before the dialog is created, and the current time is used when neither
 * was called.
 */
package no.lanvalia.android.utils

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Window

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import no.lanvalia.android.R

class TimePickerFragment : DialogFragment() {

    /**
     * Read only when the dialog is built, so it must be set before the dialog is shown.
     */
    var timePickerListener: TimePickerDialog.OnTimeSetListener? = null

    private var calendar: Calendar? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (calendar == null) {
            calendar = Calendar.getInstance()
        }
        val c = calendar!!

        val hour = c.get(Calendar.HOUR_OF_DAY)
        val minute = c.get(Calendar.MINUTE)

        // The false argument selects 12-hour display.
        val picker = TimePickerDialog(activity, R.style.MyDialog, timePickerListener,
                hour, minute, false)
        picker.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return picker
    }

    fun setTime(calendar: Calendar) {
        this.calendar = calendar
    }

    /**
     * Only hour and minute are read later, so a time-only format works: "HH:mm" with "14:30" opens
     * the picker at 14:30. A null time keeps the previous calendar, and a parse failure leaves the
     * current time set.
     */
    fun setTime(time: String?, timeFormat: String) {
        try {
            if (time != null) {
                this.calendar = Calendar.getInstance()
                val sdf = SimpleDateFormat(timeFormat, Locale.getDefault())
                this.calendar!!.time = sdf.parse(time)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
