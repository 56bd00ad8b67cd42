/*
 * Food item model that Gson fills from JSON and that moves between Android components as a
 * Parcelable. Besides the JSON fields, it keeps UI state: the chosen parameter position,
 * per-parameter counts keyed by parameter id, labels and a modifier count. The count methods
 * always act on whichever parameter is currently chosen, so the position must be set before
 * calling them. The parcel constructor reads values in exactly the order writeToParcel writes
 * them, so any change must be made to both.
 */
package com.norneno.data.dto.foods

import android.os.Parcel
import android.os.Parcelable
import android.util.SparseIntArray
import com.norneno.utils.ParcelSparseIntArrays
import com.norneno.data.dto.Image
import com.norneno.data.dto.bonuses.BonusItem
import com.norneno.presentation.base.view.adapter.items.UniqueParameterProvider
import com.google.gson.annotations.SerializedName

data class Food (
        var index: Int = 0,
        @SerializedName("id") var id: Int = 0,
        @SerializedName("name") var name: String = "",
        @SerializedName("parameters") var parameters: List<FoodParameter>? = null,
        @SerializedName("category_id") var categoryId: Int = 0,
        @SerializedName("description") val description: String = "",
        @SerializedName("recommend") val recommend: Boolean = false,
        @SerializedName("popular_order") val popularOrder: Int = 0,
        @SerializedName("images") var image: Image? = null,
        @SerializedName("modifiers_groups_ids") var modifiersGroupsId: List<Int>? = null,
        @SerializedName("labels_ids") var labelsId: List<Int>? = null,
        @SerializedName("cart_settings") val cartSettings: CartSettings? = null,
        @SerializedName("bonuses_settings") val bonuses: BonusItem? = null
) : Parcelable, UniqueParameterProvider {

    /**
     * Goes through chosenParameter, so parameters must be non-null and non-empty; with an empty
     * list the clamp gives position -1 and the lookup fails.
     */
    val chosenParameterId: Int
        get() = chosenParameter.parameterId

    // Clamps the stored position into the parameter list bounds before reading it
    val chosenParameter: FoodParameter
        get() {
            if (this.chosenParameterPosition < 0) this.chosenParameterPosition = 0

            // With 3 parameters and a stored position of 5, the position is rewritten to 2, so the
            // getter also fixes the stored state.
            if (this.chosenParameterPosition >= this.parameters!!.size) this.chosenParameterPosition = this.parameters!!.size - 1

            return this.parameters!![this.chosenParameterPosition]

        }

    var labels: MutableList<Label> = arrayListOf()
    var modifierCount = 0
    var chosenParameterPosition = 0

    fun setChosenParameter(chosenParameter: FoodParameter) {
        // A parameter not found in the list gives -1, which leaves the current position unchanged.
        val index = this.parameters!!.indexOf(chosenParameter)
        if (index >= 0) this.chosenParameterPosition = index
    }


    /**
     * A null parameters list counts as having no modifiers.
     */
    val isHaveModifier: Boolean get() = this.parameters?.any { it.isHaveModifiers() } ?: false

    fun isRequiredModifiers(): Boolean = this.parameters?.any { it.isRequiredModifiers() } ?: false

    /**
     * Every parameter gets the same list instance, so a change through one parameter shows in all
     * of them.
     */
    fun setModifiers(modifiers: MutableList<CategoryModifiers>){
        this.parameters?.forEach {
            it.categoryModifiers = modifiers
        }
    }

    fun incParameterCount() {
        parameterCount++
    }

    /**
     * Keeps the count at zero or above; a count of 0 stays 0.
     */
    fun decParameterCount() {
        var count = parameterCount
        if (count > 0) {
            count--
            parameterCount = count
        }

    }

    /**
     * Counts are stored per chosen parameter id, and an id with no entry reads 0. Example:
     * choosing id 7 and incrementing twice stores {7: 2}; switching to id 9 then reads 0, while 7
     * keeps its 2.
     */
    var parameterCount: Int
        get() = this.parameterCountArray.get(chosenParameterId)
        set(count) {
            this.parameterCountArray.put(this.chosenParameterId, count)
        }

    /**
     * Removes the counts for every parameter, not only the chosen one.
     */
    fun clearParameterCount() {
        this.parameterCountArray.clear()
    }

    private var parameterCountArray: SparseIntArray = SparseIntArray()

    /**
     * Items are told apart by food id, so the chosen parameter does not affect this identity.
     */
    override val uniqueParameter: Int
        get() = id

    /**
     * A null string becomes "", so name and description are never null after unparceling.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.createTypedArrayList(FoodParameter.CREATOR),
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readByte() != 0.toByte(),
            parcel.readInt(),
            parcel.readParcelable(Image::class.java.classLoader),
            parcel.createIntArray()?.toList(),
            parcel.createIntArray()?.toList(),
            parcel.readParcelable(CartSettings::class.java.classLoader),
            parcel.readParcelable(BonusItem::class.java.classLoader)
    ) {
        modifierCount = parcel.readInt()
        labels = parcel.createTypedArrayList(Label.CREATOR) ?: arrayListOf()
        chosenParameterPosition = parcel.readInt()
        // This body runs after the property initializers, so it replaces the empty default array
        // with the parcelled counts.
        this.parameterCountArray = ParcelSparseIntArrays.read(parcel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeTypedList(parameters)
        parcel.writeInt(categoryId)
        parcel.writeString(description)
        parcel.writeByte(if (recommend) 1 else 0)
        parcel.writeInt(popularOrder)
        parcel.writeParcelable(image, flags)
        // A null list is written as an empty array, so after a round trip it comes back as an
        // empty list, not null.
        parcel.writeIntArray(modifiersGroupsId?.toIntArray() ?: intArrayOf())
        parcel.writeIntArray(labelsId?.toIntArray() ?: intArrayOf())
        parcel.writeParcelable(cartSettings, flags)
        parcel.writeParcelable(bonuses, flags)
        parcel.writeInt(modifierCount)
        parcel.writeTypedList(labels)
        parcel.writeInt(chosenParameterPosition)
        ParcelSparseIntArrays.write(parcel, this.parameterCountArray)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android's Parcelable machinery can find the static creator field.
     */
    companion object CREATOR : Parcelable.Creator<Food> {
        override fun createFromParcel(parcel: Parcel): Food {
            return Food(parcel)
        }

        override fun newArray(size: Int): Array<Food?> {
            return arrayOfNulls(size)
        }
    }


}
