/*
 * Maps a user JSON object onto properties through Gson key names.
 */
package no.lanvalia.android.data.models

import com.google.gson.annotations.SerializedName

/**
 * Open for subclassing; activeEventId alone is mutable and unannotated, so Gson matches it by its
 * own name.
 */
open class User (
	@SerializedName("user_email") val email: String = "",
	@SerializedName("user_display_name") val displayName: String = "",
	@SerializedName("token") val token: String = "",
	@SerializedName("active_events") val events: List<Event> = ArrayList(),

    var activeEventId: Int = 0
)
