/*
 * Adapts a list of attendants to a RecyclerView. It inflates item_attendant rows, wraps each row
 * in an AttendantViewHolder and fills it with bind. A row click is reported to the caller's
 * listener along with that row's position.
 */
package no.lanvalia.android.ui.eventdetails.shared

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import no.lanvalia.android.R
import no.lanvalia.android.data.models.Attendant

/**
 * The data list can be replaced through data, and getItemCount reads the new size at once. The
 * RecyclerView is only told to redraw if the caller notifies it after the swap.
 */
class AttendeesAdapter(var data: List<Attendant>, private val onItemClickListener: (data: Attendant, position: Int) -> Unit) : RecyclerView.Adapter<AttendantViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttendantViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val rootView = inflater.inflate(R.layout.item_attendant, parent, false)
        return AttendantViewHolder(rootView)
    }

    override fun getItemCount(): Int {
        return data.count()
    }

    override fun onBindViewHolder(holder: AttendantViewHolder, position: Int) {
        val attendant = data[position]
        holder.bind(attendant)
        // The position is captured when the row is bound. If rows move without being bound again,
        // the listener receives the old index.
        holder.setOnItemClickListener { onItemClickListener.invoke(attendant, position) }
    }
}
