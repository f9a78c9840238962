/*
 * Shows a date picker dialog whose start date and optional lower and upper bounds are set through
 * the setters before the dialog is created. onCreateDialog reads those fields, using the current
 * date when none was set. The picked date goes to datePickerListener.
 */
package no.lanvalia.android.utils

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Window
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import no.lanvalia.android.R

class DatePickerFragment : DialogFragment() {
    private var date: Calendar? = null
    private var minDate: Calendar? = null
    private var maxDate: Calendar? = null

    var datePickerListener: DatePickerDialog.OnDateSetListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Falls back to now when no setDate call supplied a date, so the !! reads below cannot
        // fail.
        if (date == null) {
            date = Calendar.getInstance()
        }


        val year = date!!.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based (March gives 2), which is the form DatePickerDialog takes.
        val month = date!!.get(Calendar.MONTH)
        val day = date!!.get(Calendar.DAY_OF_MONTH)

        // Needs the fragment to be attached to an activity, or the !! throws.
        val picker = DatePickerDialog(activity!!, R.style.MyDialog, datePickerListener, year, month, day)
        picker.requestWindowFeature(Window.FEATURE_NO_TITLE)

        if (minDate != null) {
            picker.datePicker.minDate = minDate!!.timeInMillis
        }

        if (maxDate != null) {
            picker.datePicker.maxDate = maxDate!!.timeInMillis
        }

        return picker
    }

    fun setDate(calendar: Calendar) {
        date = calendar
    }

    /**
     * A null string keeps the previous date. A parse failure leaves the current time, because the
     * Calendar is replaced before parsing.
     */
    fun setDate(date: String?, dateFormat: String) {
        if (date != null) {
            try {
                this.date = Calendar.getInstance()
                val dateParser = SimpleDateFormat(dateFormat, Locale.getDefault())
                this.date!!.time = dateParser.parse(date)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun setMinDate(minDate: Calendar) {
        this.minDate = minDate
    }

    /**
     * Takes the moment of this call, not the moment the dialog is created.
     */
    fun setMinDateToToday() {
        this.minDate = Calendar.getInstance()
    }

    fun setMinDate(minDateStr: String, dateFormat: String) {
        this.minDate = DateUtils.convertToCalendar(minDateStr, dateFormat)
    }

    fun setMaxDate(maxDate: Calendar) {
        this.maxDate = maxDate
    }

    fun setMaxDate(maxDateStr: String, dateFormat: String) {
        this.maxDate = DateUtils.convertToCalendar(maxDateStr, dateFormat)
    }
}
