/*
 * Represents an add-on with id, name and cost that a FoodParameter groups inside categories. Its
 * selected count lives in BaseFoodItem. The data-class equals and hashCode use only id, name and
 * cost. Parcels carry count as a fourth value after the constructor fields.
 */
package com.norneno.data.dto.foods

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Modifier(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("cost") val cost: Double
) : BaseFoodItem(), Parcelable, Serializable, Cloneable {

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Modifier {
    return super.clone() as Modifier
  }

  constructor(parcel: Parcel) : this(
          parcel.readInt(),
          parcel.readString() ?: "",
          parcel.readDouble()
  ) {
    // Count is read last to match the final writeInt(count) in writeToParcel.
    setFoodCount(parcel.readInt())
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(id)
    parcel.writeString(name)
    parcel.writeDouble(cost)
    parcel.writeInt(count)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<Modifier> {
    override fun createFromParcel(parcel: Parcel): Modifier {
      return Modifier(parcel)
    }

    override fun newArray(size: Int): Array<Modifier?> {
      return arrayOfNulls(size)
    }
  }
}
