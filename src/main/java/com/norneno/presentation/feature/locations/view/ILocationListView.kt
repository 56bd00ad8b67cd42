/*
 * The contract the activity uses to fill a location list, attach a search field and receive the
 * chosen id.
 */
package com.norneno.presentation.feature.locations.view

import android.support.v7.widget.SearchView
import com.norneno.data.dto.locations.LocationModel

interface ILocationListView {

    fun setItems(items: ArrayList<LocationModel>)

    fun setSearchView(view: SearchView?)

    fun setSelectListener(listener: (String) -> Unit)

}
