/*
 * One page of tickets, with the overall total and the page count. Because tickets has no default,
 * Gson skips these defaults and missing fields end up null or 0.
 */
package no.lanvalia.android.data.apis.models

import com.google.gson.annotations.SerializedName
import no.lanvalia.android.data.models.Ticket

data class TicketsResponse(

        @SerializedName("total")
        val total:Int = 0,

        @SerializedName("tickets")
        val tickets: List<Ticket>?,

        @SerializedName("total_pages")
        val totalPages: Int = 0


)
