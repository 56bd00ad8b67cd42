/*
 * Gson fills an action URL and a check URL, which are written to and read back from a Parcel as
 * two strings.
 */
package com.norneno.data.dto.payment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Url() : Parcelable {

    @SerializedName("action")
    var urlAction: String? = null

    @SerializedName("check")
    var checkAction: String? = null

    /**
     * Strings are read in the order writeToParcel writes them; swapping them would put the check
     * URL into urlAction.
     */
    constructor(parcel: Parcel) : this() {
        urlAction = parcel.readString()
        checkAction = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(urlAction)
        parcel.writeString(checkAction)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Url> {
        override fun createFromParcel(parcel: Parcel): Url {
            return Url(parcel)
        }

        override fun newArray(size: Int): Array<Url?> {
            return arrayOfNulls(size)
        }
    }
}
