/*
 * Gson model for the events list; events stays null when active_events is absent.
 */
package no.lanvalia.android.data.apis.models

import com.google.gson.annotations.SerializedName
import no.lanvalia.android.data.models.Event

data class EventsResponse(

        @SerializedName("active_events")
        val events: List<Event>?
)
