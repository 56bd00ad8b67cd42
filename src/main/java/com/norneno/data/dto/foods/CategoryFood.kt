/*
 * Food category from Gson that may nest subcategories, each with its own foods. It exposes them
 * through NestedItem and GroupedItems, with foods as children and subcategories as the nested
 * parent list.
 */
package com.norneno.data.dto.foods

import com.norneno.presentation.base.view.adapter.nested.GroupedItems
import com.norneno.presentation.base.view.adapter.nested.NestedItem
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CategoryFood(
    @SerializedName("id")
    val id: Int,
    var index: Int,
    @SerializedName("parent_id")
    val parentId: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("foods")
    var foods: List<Food>?,
    @SerializedName("subCategories")
    var subCategories: List<CategoryFood>?,
    var customCategory: Boolean = false,
) : NestedItem<CategoryFood, Food>, GroupedItems<Food>, Serializable {

    override val isCustom: Boolean
        get() = customCategory

    /**
     * A parentId of 0 marks a top-level category.
     */
    val isNotExistsParent: Boolean
        get() = parentId == 0

    /**
     * The category id serves as the unique key in the nested structure.
     */
    override val uniqueParameter: Int
        get() = id

    /**
     * Both foods and subCategories may be null when the JSON omits them, so callers must handle
     * null lists.
     */
    override val childList: List<Food>?
        get() = foods

    override val parentList: List<CategoryFood>?
        get() = subCategories
}
