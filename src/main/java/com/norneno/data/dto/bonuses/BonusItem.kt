/*
 * A pair of nullable accrual and withdraw flags, filled by Gson from JSON and written to and
 * rebuilt from an Android Parcel by hand. CREATOR is the companion the platform calls to recreate
 * instances.
 */
package com.norneno.data.dto.bonuses

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BonusItem(
    @SerializedName("accrual") var accrual: Boolean?,
    @SerializedName("withdraw") var withdraw: Boolean?
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes. The as? cast turns a stored null into null
     * rather than false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    ) {
    }

    /**
     * writeValue keeps null apart from false; reordering these two calls would swap the flags on
     * read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(accrual)
        parcel.writeValue(withdraw)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BonusItem> {
        override fun createFromParcel(parcel: Parcel): BonusItem {
            return BonusItem(parcel)
        }

        override fun newArray(size: Int): Array<BonusItem?> {
            return arrayOfNulls(size)
        }
    }
}
