/*
 * Three cart flags read by Gson. They are Parcelable so they can travel in Android bundles, and
 * Cloneable for copies.
 */
package com.norneno.data.dto.foods

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CartSettings(
    @SerializedName("minimum_sum")
    val minimumSum: Boolean,
    @SerializedName("discount")
    val discount: Boolean,
    @SerializedName("free_delivery")
    val freeDelivery: Boolean
) : Parcelable, Cloneable {

    /**
     * Reads the flags back in the same order writeToParcel writes them; any nonzero byte means
     * true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * Each Boolean becomes one byte, 1 or 0. Changing this order without changing the constructor
     * would swap flags on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (minimumSum) 1 else 0)
        parcel.writeByte(if (discount) 1 else 0)
        parcel.writeByte(if (freeDelivery) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Object.clone copies the fields; with only Boolean fields the copy shares nothing mutable.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): CartSettings {
        return super.clone() as CartSettings
    }

    /**
     * Naming the companion CREATOR gives the static CREATOR field that Android's Parcelable
     * loading looks for.
     */
    companion object CREATOR : Parcelable.Creator<CartSettings> {
        override fun createFromParcel(parcel: Parcel): CartSettings {
            return CartSettings(parcel)
        }

        override fun newArray(size: Int): Array<CartSettings?> {
            return arrayOfNulls(size)
        }
    }
}
