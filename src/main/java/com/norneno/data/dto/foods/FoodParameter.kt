/*
 * Holds one priced variant of a food item (description, cost, bonuses, article, id) that Gson
 * fills from JSON and Android passes between components as a Parcelable. Its add-ons sit in
 * categoryModifiers. Each category holds modifiers, and every computed member walks that two-level
 * tree to sum or reset modifier counts. The categoryModifiers setter stores clones, so clone() and
 * the parcel constructor each end up with their own category objects. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.norneno.data.dto.foods

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.norneno.utils.hasItems
import com.norneno.common.Bootstrap
import com.google.gson.annotations.SerializedName

class FoodParameter() : BaseFoodItem(), Parcelable, Cloneable {

  @SerializedName("description")
  var description: String? = null

  @SerializedName("description_index")
  var descriptionIndex: Int = 0

  @SerializedName("cost")
  var cost: Double = 0.0

  @SerializedName("bonuses")
  var bonuses: Double = 0.0

  @SerializedName("article")
  var article: String? = null

  @SerializedName("id")
  var parameterId: Int = 0

  var generateUniqueId: String? = null

  // Keeps its own copies so the list is not shared with the source
  var categoryModifiers: List<CategoryModifiers>? = null
    set(value) {
      // Assigning a list of two categories stores a new two-element list of their clone() results,
      // so later edits to the caller's objects do not reach this instance, and null stays null.
      field = value?.map { it.clone() }?.toList()
    }

  /**
   * Reads fields in exactly the order writeToParcel writes them. Reordering either side shifts
   * every later value into the wrong field.
   */
  constructor(parcel: Parcel) : this() {
    description = parcel.readString()
    descriptionIndex = parcel.readInt()
    cost = parcel.readDouble()
    bonuses = parcel.readDouble()
    article = parcel.readString()
    parameterId = parcel.readInt()
    generateUniqueId = parcel.readString()
    // Goes through the setter, so the categories read from the parcel are cloned once more before
    // they are stored.
    categoryModifiers = parcel.createTypedArrayList(CategoryModifiers)
  }

  fun isHaveModifiers() = categoryModifiers.hasItems

  fun isRequiredModifiers(): Boolean {
    if (!isHaveModifiers()) return false
    // The !! relies on isHaveModifiers() having already ruled out a null list.
    return categoryModifiers!!.any { it.isRequired }
  }

  /**
   * Sums count over every modifier in every category. For example, categories holding modifier
   * counts [2, 0] and [1] give 3. A category whose modifiers list is null makes the !! throw.
   */
  val modifiersCount: Int get() {
    if (!isHaveModifiers()) return 0
    var count = 0
    val modifiers = ArrayList<Modifier>()
    categoryModifiers!!.forEach { modifiers.addAll(it.modifiers!!) }
    modifiers.forEach { count += it.count }
    return count
  }

  /**
   * Builds a resource name from descriptionIndex (index 3 gives
   * item_parameter_description_index_3) and looks it up at runtime. When getIdentifier returns 0,
   * only description is returned, with null becoming "". Otherwise the result is description, a
   * space, then the resource text.
   */
  val fullDescription: String get() {
    val context: Context = Bootstrap.getInstance().application
    val packageName = context.packageName
    val resourceName = "item_parameter_description_index_$descriptionIndex"
    val resId = context.resources.getIdentifier(resourceName, "string", packageName)
    if (resId == 0) return description ?: ""
    return (description ?: "") + " " + context.resources.getString(resId)
  }

  /**
   * Once the base decrement brings count to 0, every modifier count is reset, so no modifier keeps
   * a count under a zero-count parameter.
   */
  override fun decCount() {
    super.decCount()
    if (count == 0) {
      clearModifiers()
    }
  }

  private fun clearModifiers() {
    if (!isHaveModifiers()) return
    val modifiers = ArrayList<Modifier>()
    categoryModifiers!!.forEach { modifiers.addAll(it.modifiers!!) }
    modifiers.forEach { it.clearCount() }
  }

  /**
   * super.clone() copies fields shallowly. Reassigning categoryModifiers runs the setter, which
   * replaces the shared list with cloned categories.
   */
  public override fun clone(): FoodParameter {
    val clone = super.clone() as FoodParameter
    clone.categoryModifiers = categoryModifiers
    return clone
  }

  /**
   * Compares the eight fields declared here, with categoryModifiers compared by list equality.
   * State held in BaseFoodItem, such as count, takes no part.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as FoodParameter

    if (description != other.description) return false
    if (descriptionIndex != other.descriptionIndex) return false
    if (cost != other.cost) return false
    if (bonuses != other.bonuses) return false
    if (article != other.article) return false
    if (parameterId != other.parameterId) return false
    if (generateUniqueId != other.generateUniqueId) return false
    if (categoryModifiers != other.categoryModifiers) return false

    return true
  }

  /**
   * Mixes the same fields that equals compares, multiplying by 31 at each step, so equal objects
   * get equal hashes.
   */
  override fun hashCode(): Int {
    var result = description?.hashCode() ?: 0
    result = 31 * result + descriptionIndex
    result = 31 * result + cost.hashCode()
    result = 31 * result + bonuses.hashCode()
    result = 31 * result + (article?.hashCode() ?: 0)
    result = 31 * result + parameterId
    result = 31 * result + (generateUniqueId?.hashCode() ?: 0)
    result = 31 * result + (categoryModifiers?.hashCode() ?: 0)
    return result
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(description)
    parcel.writeInt(descriptionIndex)
    parcel.writeDouble(cost)
    parcel.writeDouble(bonuses)
    parcel.writeString(article)
    parcel.writeInt(parameterId)
    parcel.writeString(generateUniqueId)
    parcel.writeTypedList(categoryModifiers)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<FoodParameter> {
    override fun createFromParcel(parcel: Parcel): FoodParameter {
      return FoodParameter(parcel)
    }

    override fun newArray(size: Int): Array<FoodParameter?> {
      return arrayOfNulls(size)
    }
  }
}
