/*
 * Gson fills the "success" and "fail" lists of Field entries, and each list is written to and read
 * from a Parcel as a typed list through the CREATOR of Field.
 */
package com.norneno.data.dto.payment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class D3SField() : Parcelable {
    @SerializedName("success")
    var successFields: List<Field>? = null

    @SerializedName("fail")
    var failFields: List<Field>? = null

    /**
     * createTypedArrayList returns null for a list written as null, so null lists survive the
     * round trip; the success-then-fail order must match writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        successFields = parcel.createTypedArrayList(Field)
        failFields = parcel.createTypedArrayList(Field)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(successFields)
        parcel.writeTypedList(failFields)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<D3SField> {
        override fun createFromParcel(parcel: Parcel): D3SField {
            return D3SField(parcel)
        }

        override fun newArray(size: Int): Array<D3SField?> {
            return arrayOfNulls(size)
        }
    }
}
