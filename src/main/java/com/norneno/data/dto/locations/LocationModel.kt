package com.norneno.data.dto.locations

import android.os.Parcel
import android.os.Parcelable

/**
 * One row of the location picker: [modelId] is the country's zone or the city's or district's id,
 * and it is what the picker hands back.
 */
data class LocationModel(
    val modelId: String,
    val iconRes: Int,
    val name: String
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(modelId)
        parcel.writeInt(iconRes)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LocationModel> {
        override fun createFromParcel(parcel: Parcel): LocationModel = LocationModel(parcel)

        override fun newArray(size: Int): Array<LocationModel?> = arrayOfNulls(size)
    }
}
