/*
 * Holds a food category's modifier options, filled from JSON by Gson field names and passed
 * between Android components as a Parcelable. The parcel constructor must read fields in the same
 * order writeToParcel writes them. clone deep-copies the modifier list so edits to a copy leave
 * the source untouched.
 */
package com.norneno.data.dto.foods

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CategoryModifiers(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String,
        @SerializedName("modifiers") var modifiers: List<Modifier>?,
        @SerializedName("required") val isRequired: Boolean,
        @SerializedName("select_type") val selectType: SelectType,
        @SerializedName("all_minimum") val minimumCount: Int,
        @SerializedName("all_maximum") val maximumCount: Int
) : Parcelable, Cloneable {

    public override fun clone(): CategoryModifiers {
        val clone = super.clone() as CategoryModifiers
        // Requires modifiers to be non-null; each Modifier is cloned so the copy shares no
        // Modifier objects with the original.
        clone.modifiers = modifiers!!.map{ it.clone() }.toList()
        return clone
    }

    /**
     * Read order matches writeToParcel field by field; a null name becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.createTypedArrayList(Modifier.CREATOR),
            parcel.readByte() != 0.toByte(),
            // An unknown or missing select type falls back to ALL_ONE
            try { SelectType.valueOf(parcel.readString() ?: "") } catch (e: Exception) { SelectType.ALL_ONE },
            parcel.readInt(),
            parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeTypedList(modifiers)
        parcel.writeByte(if (isRequired) 1 else 0)
        // Stored by enum name so the constructor can restore it with valueOf.
        parcel.writeString(selectType.name)
        parcel.writeInt(minimumCount)
        parcel.writeInt(maximumCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryModifiers> {
        override fun createFromParcel(parcel: Parcel): CategoryModifiers {
            return CategoryModifiers(parcel)
        }

        override fun newArray(size: Int): Array<CategoryModifiers?> {
            return arrayOfNulls(size)
        }
    }
}
