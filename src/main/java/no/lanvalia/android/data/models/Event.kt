/*
 * Holds one event read from JSON through Gson, with its start and end dates kept as unparsed
 * strings. It is Parcelable so it can be passed between Android components. The Parcel constructor
 * must read endDate, id, title and startDate in the same order that writeToParcel writes them.
 */
package no.lanvalia.android.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Event(
        @SerializedName("end_date") val endDate: String = "",
        @SerializedName("id") val id: Int = 0,
        @SerializedName("title") val title: String = "",
        @SerializedName("start_date") val startDate: String = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(endDate)
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(startDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It is named CREATOR so that Android can find it when it rebuilds an Event from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Event> {
        override fun createFromParcel(parcel: Parcel): Event {
            return Event(parcel)
        }

        override fun newArray(size: Int): Array<Event?> {
            return arrayOfNulls(size)
        }
    }
}
