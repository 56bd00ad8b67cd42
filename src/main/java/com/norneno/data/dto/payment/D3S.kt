/*
 * Gson fills this from the "urls" and "fields" keys, and it travels between Android components as
 * a Parcel by nesting the Url and D3SField parcelables one after the other.
 */
package com.norneno.data.dto.payment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class D3S() : Parcelable {
    @SerializedName("urls")
    var url: Url? = null

    @SerializedName("fields")
    var fields: D3SField? = null

    /**
     * Reads in the same order writeToParcel writes, url then fields; reordering either side would
     * swap the data, and a part written as null reads back as null.
     */
    constructor(parcel: Parcel) : this() {
        url = parcel.readParcelable(Url::class.java.classLoader)
        fields = parcel.readParcelable(D3SField::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(url, flags)
        parcel.writeParcelable(fields, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<D3S> {
        override fun createFromParcel(parcel: Parcel): D3S {
            return D3S(parcel)
        }

        override fun newArray(size: Int): Array<D3S?> {
            return arrayOfNulls(size)
        }
    }
}
