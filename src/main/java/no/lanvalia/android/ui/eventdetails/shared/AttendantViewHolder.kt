/*
 * Displays one attendant as a list row: its title, its unique ID, and a check-in icon that shows
 * whether that attendant has checked in.
 */
package no.lanvalia.android.ui.eventdetails.shared

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import no.lanvalia.android.R
import no.lanvalia.android.data.models.Attendant
import no.lanvalia.android.ui.base.BaseRecyclerViewHolder

class AttendantViewHolder(rootView: View) : BaseRecyclerViewHolder(rootView) {

    /**
     * Keeps the most recently bound attendant. The holder is reused for other rows, so this
     * changes on every bind call.
     */
    private var attendant: Attendant? = null
    val tvTitle: TextView = findViewById(R.id.tvTitle) as TextView
    val tvTicketId: TextView = findViewById(R.id.tvTicketId) as TextView
    val ivCheckedin: ImageView = findViewById(R.id.ivCheckedin) as ImageView

    fun bind(attendant: Attendant) {
        this.attendant = attendant
        tvTitle.text = attendant.title
        tvTicketId.text = attendant.uniqueId
        // Picks the coloured icon when checkedIn is true, and the gray icon otherwise.
        ivCheckedin.setImageResource(if (attendant.checkedIn) R.drawable.colored_checkid_in_icon else R.drawable.gray_checkedin_icon)
    }
}
