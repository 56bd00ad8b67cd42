/*
 * Gson fills a nullable success flag and a status string, which are parcelled in a fixed order and
 * shown together by toString for logs or display.
 */
package com.norneno.data.dto.payment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Field() : Parcelable {
    @SerializedName("success")
    var success: Boolean?= null

    @SerializedName("status")
    var status: String? = null

    constructor(parcel: Parcel) : this() {
        // writeValue keeps a null Boolean distinct from false, and the safe cast leaves success
        // null if the value read back is not a Boolean.
        success = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        status = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(success)
        parcel.writeString(status)
    }

    /**
     * With both fields unset this gives "Success: null Status: null".
     */
    override fun toString(): String {
        return "Success: $success Status: $status"
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Field> {
        override fun createFromParcel(parcel: Parcel): Field {
            return Field(parcel)
        }

        override fun newArray(size: Int): Array<Field?> {
            return arrayOfNulls(size)
        }
    }
}
