/*
 * Describes a tag with an id, a name and two hex color strings read from JSON without a leading
 * "#". It converts those strings to Android color ints, and it can be sent through a Parcel or
 * Java serialization. Text color falls back to white on bad input, while background color parsing
 * lets the exception escape.
 */
package com.norneno.data.dto.foods

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Label(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("color") private val textColor: String,
    @SerializedName("bgcolor") private val bgColor: String
) : Parcelable, Serializable, Cloneable {

  /**
   * Prefixes "#" before parsing, so "FF0000" becomes "#FF0000" (red). An unparsable value such as
   * "" yields white instead of throwing.
   */
  fun getTextColorInt(): Int {
    return try {
      Color.parseColor("#$textColor")
    } catch (ex: IllegalArgumentException) {
      Color.parseColor("#FFFFFF")
    }
  }

  /**
   * Has no fallback: an invalid bgColor makes Color.parseColor throw IllegalArgumentException to
   * the caller.
   */
  fun getBgColorInt(): Int = Color.parseColor("#$bgColor")

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Label {
    return super.clone() as Label
  }

  /**
   * A null string becomes "". With an empty textColor, getTextColorInt then gives white, while
   * getBgColorInt throws.
   */
  constructor(parcel: Parcel) : this(
      parcel.readInt(),
      parcel.readString() ?: "",
      parcel.readString() ?: "",
      parcel.readString() ?: ""
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(id)
    parcel.writeString(name)
    parcel.writeString(textColor)
    parcel.writeString(bgColor)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<Label> {
    override fun createFromParcel(parcel: Parcel): Label {
      return Label(parcel)
    }

    override fun newArray(size: Int): Array<Label?> {
      return arrayOfNulls(size)
    }
  }
}
