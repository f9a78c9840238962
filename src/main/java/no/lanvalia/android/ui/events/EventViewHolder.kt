/*
 * Displays one event as a list row: its title and its start date. The date is converted by
 * DateUtils from the server format into the display pattern defined below.
 */
package no.lanvalia.android.ui.events

import android.view.View
import android.widget.TextView

import no.lanvalia.android.R
import no.lanvalia.android.data.models.Event
import no.lanvalia.android.ui.base.BaseRecyclerViewHolder
import no.lanvalia.android.utils.DateUtils

class EventViewHolder(rootView: View) : BaseRecyclerViewHolder(rootView) {

    /**
     * Holds the most recently bound event. It is replaced each time the reused holder is bound.
     */
    private var event: Event? = null
    private val tvTitle: TextView = findViewById(R.id.tvTitle) as TextView
    private val tvDate: TextView = findViewById(R.id.tvDate) as TextView

    fun bind(event: Event) {
        this.event = event
        tvTitle.text = event.title
        // Parses startDate with the server's 24-hour date-time format.
        tvDate.text = DateUtils.formatDate(event.startDate, DateUtils.SERVER_DATE_TIME_FORMAT, DISPLAYED_DATE_FORMAT)
    }

    companion object {
        /**
         * Shows the month and day without padding, and a 12-hour hour with an AM/PM marker, so
         * rows show no 24-hour times.
         */
        private const val DISPLAYED_DATE_FORMAT = "yyyy-M-d hh:mm a"
    }
}
