/*
 * Adapts a list of events to a RecyclerView. It inflates item_event rows and binds each row
 * through EventViewHolder. A row click is reported to the caller's callback with the Event that
 * row was bound to.
 */
package no.lanvalia.android.ui.events

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import no.lanvalia.android.R
import no.lanvalia.android.data.models.Event

/**
 * The data list can be swapped, and getItemCount follows the swap. EventsActivity swaps in a whole
 * new adapter instead.
 */
class EventsAdapter(var data: List<Event>, private val onItemClickListener: (data: Event) -> Unit) : RecyclerView.Adapter<EventViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val rootView = inflater.inflate(R.layout.item_event, parent, false)
        return EventViewHolder(rootView)
    }

    override fun getItemCount(): Int {
        return data.count()
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val event = data[position]
        holder.bind(event)
        // The closure captures the event bound here, so a tap reports this row's event and no
        // index.
        holder.setOnItemClickListener { onItemClickListener.invoke(event) }
    }
}
