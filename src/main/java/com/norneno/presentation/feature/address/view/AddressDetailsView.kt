/*
 * Builds and runs an address entry form inside a RelativeLayout. setItems puts the name, type and
 * district fields before the given list. buildTitleList then replaces any earlier TitleListView,
 * records each row's input view in inputViews and preselects the saved district. setAddress fills
 * those rows from an existing address, so it must come after setItems to find any rows. A button
 * press validates inputViews and passes either a collected Address to the success callback or the
 * error text to the failure callback, so setCallbacks must be called first or the result is
 * dropped.
 */
package com.norneno.presentation.feature.address.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.RelativeLayout
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ResourceUtils
import com.norneno.utils.ViewUtils
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.TextData
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.address.AddressType
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.helpers.AddressValidator
import com.norneno.domain.helpers.PersonalInfoMapper
import com.norneno.presentation.base.adapter.BaseSpinnerAdapter
import com.norneno.presentation.base.view.TextInputView2
import com.norneno.presentation.base.view.titlelist.TitleListItem
import com.norneno.presentation.base.view.titlelist.TitleListView

class AddressDetailsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr), AddressDetailsMvpView {

    /**
     * Current list of rows: null until the first setItems, and replaced on each rebuild.
     */
    private var titleList: TitleListView? = null
    /**
     * Both callbacks stay null until setCallbacks, so a click before that reaches neither.
     */
    private var onAddressSuccess: ((Address) -> Unit)? = null
    private var onAddressFailure: ((String) -> Unit)? = null

    //holding variables
    private var address: Address? = null
    /**
     * District choices used by the adapter, the listener and setAddress; spinner positions index
     * straight into this list.
     */
    private var districts: ArrayList<District>? = null
    /**
     * Last district picked in the spinner; it becomes the collected address's districtId, which is
     * null if nothing was selected.
     */
    private var district: District? = null

    //bind views
    private val addressGroup: ViewGroup by ViewUtils.bindView(this, R.id.address_details_fields)
    private val addressButton: Button by ViewUtils.bindView(this, R.id.address_details_button)
    private val addressProgress: View by ViewUtils.bindView(this, R.id.address_details_progress_view)

    //data lists
    private val items: MutableList<TextData> = mutableListOf()
    /**
     * Links each row to its input view; buildTitleList fills it, and validation, setAddress and
     * collectAddress read it.
     */
    private val inputViews: MutableMap<TitleListItem, TextInputView2> = mutableMapOf()
    /**
     * Starts as HOME and is updated by the type spinner listener.
     */
    private var addressType = AddressType.HOME
    private val addressValidator = AddressValidator()

    init {
        // Read once at construction, so a later change to the saved city is not reflected here.
        districts = AppDateSettings.savedCity?.districts
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Registered in onFinishInflate, after the layout's children have been inflated.
        addressButton.setOnClickListener {
            //validate data
            val errorString = addressValidator.validate(inputViews, null)
            if (errorString == null) {
                onAddressSuccess?.invoke(collectAddress())
            } else {
                onAddressFailure?.invoke(errorString)
            }
        }
    }

    /**
     * Clearing first keeps repeated calls from piling up fields, and the three default fields end
     * up before the given items.
     */
    override fun setItems(items: List<TextData>) {
        this.items.clear()
        this.addDefaultFields()
        this.items.addAll(items)
        this.buildTitleList()
    }

    private fun addDefaultFields() {
        // Name, type and district are inserted at index 0, so they are the first three rows in
        // that order.
        this.items.addAll(0, listOf(
                TextData(TextDataModelName.ADDRESS_NAME.toString(), true, PersonalFields.ADDRESS),
                TextData(TextDataModelName.ADDRESS_TYPE.toString(), true, PersonalFields.ADDRESS),
                TextData(TextDataModelName.ADDRESS_DISTRICT.toString(), true, PersonalFields.ADDRESS)
        ))
    }

    private fun buildTitleList() {
        // A rebuild replaces the earlier list and its rows.
        this.titleList?.let { addressGroup.removeView(it) }
        // Cleared so rows from the previous list do not linger in validation or collection.
        inputViews.clear()
        this.titleList = TitleListView(this.context)
        // Both creators are assigned before setTitleAndItems is called; they return an adapter or
        // listener only for the type and district fields, and null for every other field.
        this.titleList?.let { titleList ->
            titleList.spinnerListenerCreator = { field ->
                when (field) {
                    TextDataModelName.ADDRESS_TYPE -> AddressTypeSelectionListener()
                    TextDataModelName.ADDRESS_DISTRICT -> DistrictSelectionListener()
                    else -> null
                }
            }
            titleList.adapterCreator = { field ->
                when (field) {
                    TextDataModelName.ADDRESS_TYPE -> AddressTypeAdapter()
                    TextDataModelName.ADDRESS_DISTRICT -> DistrictAdapter()
                    else -> null
                }
            }
            // Items that PersonalInfoMapper maps to null are dropped, so they get no row and no
            // entry in inputViews.
            titleList.setTitleAndItems(null, this.items.mapNotNull { PersonalInfoMapper.map(it) }, addressGroup)
            inputViews.putAll(titleList.getInputViews())
            addressGroup.addView(titleList)
            this.selectCurrentDistrict()
        }
    }

    private fun selectCurrentDistrict() {
        val currentDistrict = AppDateSettings.savedDistrict
        currentDistrict?.let { currDist ->
            val index = districts?.indexOfFirst { it.id == currDist.id } ?: -1
            if (index >= 0) {
                this.titleList?.setItemSpinnerPosition(index, TextDataModelName.ADDRESS_DISTRICT)
            }
        }
    }

    override fun setAddress(address: Address) {
        this.address = address
        // The stored address also makes collectAddress mark the submission as an update.
        addressButton.setText(R.string.general_save)
        inputViews.forEach { (field, input) ->
            when (field.modelName) {
                TextDataModelName.ADDRESS_TYPE -> {
                    // The stored type name becomes its enum ordinal, which matches the spinner
                    // position because AddressTypeAdapter lists AddressType.values() in order; a
                    // missing or unknown name falls back to 0.
                    val index: Int = address.getData(TextDataModelName.ADDRESS_TYPE)?.let {
                        try {
                            val type = AddressType.valueOf(it)
                            type.ordinal
                        } catch (e: Exception) {
                            0
                        }
                    } ?: 0
                    input.setSpinnerPosition(index)
                }
                TextDataModelName.ADDRESS_DISTRICT -> {
                    districts?.let {
                        // A missing districtId, or one not found in districts, yields -1, which is
                        // passed on as is; when districts is null the spinner is left untouched.
                        val index: Int = address.districtId?.let { id ->
                            it.indexOfFirst { it.id == id }
                        } ?: -1
                        input.setSpinnerPosition(index)
                    }
                }
                else -> {
                    // Every other field receives its text by model name.
                    input.setValue(address.getData(field.modelName), true)
                }
            }
        }
    }

    override fun setCallbacks(addressSuccess: (Address) -> Unit, addressFailure: (String) -> Unit) {
        onAddressSuccess = addressSuccess
        onAddressFailure = addressFailure
    }

    private fun collectAddress(): Address {
        val address = Address()
        // Every row is written under its model name, including name, type and district; districtId
        // is then set separately from the spinner selection.
        inputViews.forEach { (field, view) ->
            address.setData(field.modelName, view.getTextValue())
        }
        //set action and address id from the currently edited address
        this.address.let {
            // With no address from setAddress, this is a new entry; otherwise the stored address's
            // id is carried over.
            if (it == null) {
                address.action = "add"
            } else {
                address.action = "update"
                address.addressId = it.id
            }
        }
        address.districtId = this.district?.id
        return address
    }

    /**
     * While loading, the button and fields are hidden so no second submission can start;
     * hideProgress reverses all three.
     */
    override fun showProgress() {
        ViewUtils.show(addressProgress)
        ViewUtils.hide(addressButton)
        ViewUtils.hide(addressGroup)
    }

    override fun hideProgress() {
        ViewUtils.hide(addressProgress)
        ViewUtils.show(addressButton)
        ViewUtils.show(addressGroup)
    }

    inner class AddressTypeSelectionListener : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Position maps straight to enum order, matching AddressTypeAdapter, and the row icon
            // follows the selected type.
            val addressType = AddressType.values()[position]
            this@AddressDetailsView.titleList?.setItemIcon(addressType.iconRes, TextDataModelName.ADDRESS_TYPE)
            this@AddressDetailsView.addressType = addressType
        }
    }

    inner class AddressTypeAdapter : BaseSpinnerAdapter<AddressType>(context, AddressType.values().toList()) {
        override fun getItemText(item: AddressType): String = ResourceUtils.getString(item.getDescriptionInt())
    }

    /**
     * Falls back to an empty list when districts is null, which leaves the district spinner with
     * no entries.
     */
    inner class DistrictAdapter : BaseSpinnerAdapter<District>(context, districts ?: emptyList()) {
        override fun getItemText(item: District): String = item.name
    }

    inner class DistrictSelectionListener : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // This is the same list the adapter shows, so position picks the chosen district; if
            // districts is null, district becomes null.
            this@AddressDetailsView.district = this@AddressDetailsView.districts?.get(position)
        }
    }
}
