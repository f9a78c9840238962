/*
 * Parses and formats date strings with SimpleDateFormat and answers questions about them against
 * the current clock. Most string-taking methods parse through convertToCalendar, which returns
 * null on any failure. Some callers pass that null on, giving a null or 0 result, while others
 * force it with !!, so a bad string throws there. Output goes back through convertToString, which
 * also turns failures into null. No state is kept between calls: each one builds its own Calendar
 * and SimpleDateFormat.
 */
package no.lanvalia.android.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtils {

    const val SERVER_DATE_FORMAT = "yyyy-MM-dd"

    const val SERVER_TIME_FORMAT = "HH:mm:ss"

    /**
     * "HH" is the 24-hour clock, as in SERVER_TIME_FORMAT.
     */
    const val SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /**
     * "hh" is the 12-hour clock with no AM/PM marker, so 13:05:00 and 01:05:00 both print as
     * "01:05:00".
     */
    @Deprecated("")
    fun getCurrentTime(): String? {
        return convertToString(
            calendar = Calendar.getInstance(Locale.getDefault()),
            strFormat = "hh:mm:ss"
        )
    }

    fun getCurrentTime24HrFormat(): String? {
        return convertToString(
            calendar = Calendar.getInstance(Locale.getDefault()),
            strFormat = "HH:mm:ss"
        )
    }

    /**
     * Parsing always uses English month and day names. A null strDate, a pattern mismatch or a bad
     * pattern is caught and returns null. parse reads from the start of the string and can ignore
     * trailing text.
     */
    fun convertToCalendar(strDate: String?, strFormat: String): Calendar? {
        val calendar = Calendar.getInstance(Locale.getDefault())
        return try {
            val sdf = SimpleDateFormat(strFormat, Locale.ENGLISH)
            calendar.time = sdf.parse(strDate)
            calendar
        } catch (e: Exception) {
            null
        }
    }

    fun convertToCalendar(millis: Long): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        return calendar
    }

    /**
     * A null calendar fails at !! inside the try, so it yields null rather than throwing.
     */
    @JvmOverloads
    fun convertToString(
        calendar: Calendar?,
        strFormat: String,
        locale: Locale = Locale.ENGLISH
    ): String? {
        return try {
            val sdf = SimpleDateFormat(strFormat, locale)
            sdf.format(calendar!!.time)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A failed parse gives 0, which cannot be told apart from the epoch instant.
     */
    fun convertToMillies(strDate: String, strFormat: String): Long {
        return convertToCalendar(strDate, strFormat)?.time?.time ?: 0
    }

    /**
     * The locale affects only the output. For example, "13:45:00" with "HH:mm:ss" and "hh:mm a"
     * gives "01:45 PM".
     */
    @JvmOverloads
    fun formatDate(
        strDate: String,
        originalFormat: String,
        desiredFormat: String,
        locale: Locale = Locale.ENGLISH
    ): String? {
        val calendar = convertToCalendar(strDate, originalFormat)
        return convertToString(calendar, desiredFormat, locale)
    }

    /**
     * Unparsable input throws a NullPointerException here rather than returning a fallback name.
     */
    fun getDayName(date: String, dateFormat: String): String {
        return getDayName(convertToCalendar(date, dateFormat)!!)
    }

    fun getDayName(date: String, dateFormat: String, locale: Locale): String {
        return getDayName(convertToCalendar(date, dateFormat)!!, locale)
    }

    fun getShortDayName(date: String, dateFormat: String): String {
        return getShortDayName(convertToCalendar(date, dateFormat))
    }

    fun getShortDayName(date: String, dateFormat: String, locale: Locale): String {
        return getShortDayName(convertToCalendar(date, dateFormat), locale)
    }

    /**
     * A null date throws at !!, so the short-name overloads also throw on unparsable input.
     */
    fun getShortDayName(date: Calendar?, locale: Locale = Locale.ENGLISH): String {
        return getDayName(date!!, locale, true)
    }

    /**
     * "E" gives the abbreviated name and "EEEE" the full one, for example "Mon" and "Monday" in
     * English.
     */
    fun getDayName(
        date: Calendar,
        locale: Locale = Locale.ENGLISH,
        shortName: Boolean = false
    ): String {
        val simpleDateformat: SimpleDateFormat = SimpleDateFormat(
            if (shortName) "E" else "EEEE",
            locale
        )
        return simpleDateformat.format(date.time)
    }

    /**
     * Each field is read in its own Calendar's time zone, so the two calendars are compared by
     * their calendar day, not by instant.
     */
    fun isCurrentDate(calendar: Calendar): Boolean {
        val now = Calendar.getInstance(Locale.getDefault())
        return (calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) &&
                (calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH)) &&
                (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR))
    }

    fun isCurrentDate(date: String, dateFormat: String): Boolean {
        return isCurrentDate(convertToCalendar(date, dateFormat)!!)
    }

    /**
     * The comparison is strict, at millisecond resolution. A date parsed with only a date pattern
     * falls at midnight, so today counts as past once the day has begun.
     */
    fun isPastDate(calendar: Calendar): Boolean {
        val c = Calendar.getInstance(Locale.getDefault())
        return calendar.timeInMillis < c.timeInMillis
    }

    fun isPastDate(strDate: String, strFormat: String): Boolean {
        val calendar: Calendar = convertToCalendar(strDate, strFormat)!!
        return isPastDate(calendar)
    }

    /**
     * The current time is formatted through the same pattern, so both sides keep only the
     * pattern's fields. With "HH:mm", only the time of day is compared. If that formatting fails,
     * compareTo receives null and throws.
     */
    fun isPastTime(strTime: String, strFormat: String): Boolean {
        // compare returns a value < 1 when strTime is not after the current time
        return compare(strTime, getCurrentDate(strFormat), strFormat) < 1
    }

    fun isToday(calendar: Calendar): Boolean {
        val now: Calendar = Calendar.getInstance(Locale.getDefault())
        return (now.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) &&
                (now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) &&
                (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
    }

    fun isToday(strDate: String, strFormat: String): Boolean {
        val calendar: Calendar = convertToCalendar(strDate, strFormat)!!
        return isToday(calendar)
    }

    /**
     * A failed parse gives a null Calendar, which makes the result null.
     */
    fun getNewStringDate(strDate: String, strFormat: String, daysToAdd: Int): String? {
        return convertToString(
            addDays(strDate, strFormat, daysToAdd),
            strFormat
        )
    }

    /**
     * Adding to DATE carries into the month and year. For example, day 31 of a 31-day month plus 1
     * becomes day 1 of the next month.
     */
    fun addDays(strDate: String, strFormat: String, daysToAdd: Int): Calendar? {
        val calendar = convertToCalendar(strDate, strFormat)
        calendar?.add(Calendar.DATE, daysToAdd)
        return calendar
    }

    /**
     * The current time of day is kept, so any time fields in strFormat show the time of the call.
     */
    fun getCurrentDatePlusDays(strFormat: String, daysToAdd: Int): String? {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, daysToAdd)
        return convertToString(calendar, strFormat)
    }

    fun addDays(daysToAdd: Int): Calendar {
        val now = Calendar.getInstance(Locale.getDefault())
        now.add(Calendar.DATE, daysToAdd)
        return now
    }

    /**
     * Hours carry into the day, so 23:00 plus 2 hours becomes 01:00 on the next day.
     */
    fun addHours(strDate: String, strFormat: String, hoursToAdd: Int): Calendar {
        val calendar: Calendar = convertToCalendar(strDate, strFormat)!!
        calendar.add(Calendar.HOUR, hoursToAdd)
        return calendar
    }

    /**
     * An unparsable strDate1 throws at !!. An unparsable strDate2 reaches compareTo as null and
     * throws there.
     */
    fun compare(strDate1: String, strDate2: String?, dateFormat: String): Int {
        return convertToCalendar(strDate1, dateFormat)!!.compareTo(
            convertToCalendar(strDate2, dateFormat)
        )
    }

    /**
     * Returns strDate2 minus strDate1. For example, "10:00" and "11:30" with "HH:mm" give 5400000.
     */
    fun difference(
        strDate1: String,
        strDate2: String,
        dateFormat: String
    ): Long {
        return convertToCalendar(strDate2, dateFormat)!!.timeInMillis - convertToCalendar(
            strDate1,
            dateFormat
        )!!.timeInMillis
    }

    /**
     * When Utils.appLanguage is "ar", the text is lowercased and am/pm are swapped for the Arabic
     * markers. Otherwise those markers are mapped back to AM/PM.
     */
    fun getLocalizedDate(date: String): String {
        return try {
            if ("ar" == Utils.appLanguage) {
                date.lowercase(Locale.getDefault()).replace("am", "ص").replace("pm", "م")
            } else {
                date.replace("ص", "AM").replace("م", "PM")
            }
        } catch (e: Exception) {
            date
        }
    }

    fun getCurrentDate(strFormat: String): String? {
        return convertToString(
            calendar = Calendar.getInstance(Locale.getDefault()),
            strFormat = strFormat
        )
    }

    val currentDateInMillis: Long
        get() = Calendar.getInstance(Locale.getDefault()).timeInMillis

    /**
     * Integer division truncates any partial second.
     */
    fun getCurrentDateInSeconds(): Long = Calendar.getInstance(Locale.getDefault()).timeInMillis / 1000

    fun getDayName(calendar: Calendar): String {
        return getDayName(calendar, Locale.ENGLISH, false)
    }

    fun getDayName(calendar: Calendar, locale: Locale): String {
        return getDayName(calendar, locale, false)
    }

    fun getShortDayName(calendar: Calendar?): String {
        return getShortDayName(calendar, Locale.ENGLISH)
    }
}
