/*
 * Carries up to three image strings (portrait, landscape, original) that Gson parses from JSON and
 * that can be written to and read from an Android Parcel.
 */
package com.norneno.data.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Image(
        @SerializedName("portrait") val portrait: String? = null,
        @SerializedName("landscape") val landscape: String? = null,
        @SerializedName("original") val original: String? = null
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them; orEmpty turns each null into an
     * empty string, so a restored Image has no null fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString().orEmpty(),
            parcel.readString().orEmpty(),
            parcel.readString().orEmpty()
    )

    /**
     * Prefers original, then portrait, and otherwise returns landscape even when it is null or
     * empty; for example, original "" and portrait "p" return "p".
     */
    fun getOriginalImage(): String? {
        return when {
            !original.isNullOrEmpty() -> original
            !portrait.isNullOrEmpty() -> portrait
            else -> landscape
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(portrait)
        parcel.writeString(landscape)
        parcel.writeString(original)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android locates the Parcelable factory through the name CREATOR, which createFromParcel uses
     * to rebuild an Image from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            return Image(parcel)
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }
}
