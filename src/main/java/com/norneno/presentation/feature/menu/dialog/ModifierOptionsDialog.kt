package com.norneno.presentation.feature.menu.dialog

import android.content.Context
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.presentation.base.dialog.ListDialog

/**
 * The list of a food's parameters that do not fit on its card; a tap reports the parameter's index.
 */
class ModifierOptionsDialog(context: Context, parameters: List<FoodParameter>) {

    private val dialog = ListDialog(context, parameters.map { it.fullDescription }, context.getString(R.string.food_options))

    fun setOnItemSelectedListener(listener: (Int) -> Unit) = dialog.setItemClickListener(listener)

    fun show() = dialog.show()
}
