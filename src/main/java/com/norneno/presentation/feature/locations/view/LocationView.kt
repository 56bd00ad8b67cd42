/*
 * Lets the user choose a country, then a city, then a district from a LocationsResponse, showing
 * the three levels as rows of a TitleListView and keeping both the stored choice (saved fields)
 * and a working choice (selected fields). showLocations stores the response, rematches the working
 * choice against it and rebuilds the rows. A row click starts a cascade: selectCountry calls
 * showCityPicker, which may call selectCity, which calls showDistrictPicker; each step either
 * auto-picks a lone option, opens LocationListActivity for a result, or stops. The host must call
 * setToolbarConfig before any picker or basket dialog can open, and confirmListener is invoked
 * when the district step finishes. saveSelection persists the working choice, and
 * getLocationViewState reports which level differs from the stored one.
 */
package com.norneno.presentation.feature.locations.view

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.NorneNo.TolyattiShinsei.R
import com.norneno.analytics.tracking.SearchTracker
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.locations.LocationTitleModel
import com.norneno.data.dto.locations.LocationViewState
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.domain.Cart
import com.norneno.domain.Globals
import com.norneno.domain.delegate.ObservableDelegate
import com.norneno.domain.logging.ErrorLogger
import com.norneno.presentation.base.activity.ToolbarConfig
import com.norneno.presentation.base.dialog.negativeButton
import com.norneno.presentation.base.dialog.positiveButton
import com.norneno.presentation.base.view.ViewCallbacks
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.locations.activity.LocationListActivity
import com.norneno.presentation.feature.locations.mapper.LocationModelMapper
import com.norneno.extensions.bindView
import com.norneno.utils.ContextUtils.getAccentColor
import com.norneno.utils.ResourceUtils.getString
import com.norneno.utils.ViewUtils.hide
import com.norneno.utils.CollectionUtils
import com.norneno.utils.ViewUtils.show
import com.norneno.utils.showConfirmDialog
import javax.inject.Inject

class LocationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : RelativeLayout(context, attrs, defStyleAttrs), LocationScreenView {

    private val errorView: View by bindView(R.id.error_loading_location)
    private val progressView: ViewCallbacks by bindView(R.id.progress_view)
    private val locationList: TitleListView by bindView(R.id.location_list)
    /**
     * Serves both as the retry trigger set in setOnRetry and as a second progress indicator that
     * showProgress and hideProgress coordinate with progressView.
     */
    private val refreshView: SwipeRefreshLayout by bindView(R.id.choose_location_refresh)

    private var activity: ToolbarConfig? by ObservableDelegate()

    private var messageListener: ((String?) -> Unit)? = null
    /**
     * Invoked once the district step ends, either directly or from the positive button of the
     * auto-choose dialog.
     */
    private var confirmListener: (() -> Unit)? = null

    @Inject
    lateinit var basket: Cart
    /**
     * The last response passed to showLocations; the pickers return early while it is null, and
     * reportEmptyCities reads its timestamp.
     */
    private var locationsResponse: LocationsResponse? = null

    /**
     * The saved values are read once in init and never reassigned, so they always describe the
     * choice stored when the view was created.
     */
    private var savedCountry: Country? = null
    private var savedCity: City? = null
    private var savedDistrict: District? = null
    /**
     * FIRST_START set in init never changes; any other value is recomputed by updateViewState.
     */
    private var viewState: LocationViewState?

    private var selectedCountry: Country? = null
    private var selectedCity: City? = null
    private var selectedDistrict: District? = null

    init {
        // Injection runs first so basket is set before any click handler uses it.
        Globals.instance.getAppComponent().inject(this)
        savedCountry = AppDateSettings.savedCountry
        savedCity = AppDateSettings.savedCity
        savedDistrict = AppDateSettings.savedDistrict
        // Any missing level counts as a first start: a saved country and city without a district
        // still gives FIRST_START.
        viewState = if (savedCountry == null || savedCity == null || savedDistrict == null)
            LocationViewState.FIRST_START
        else LocationViewState.CHANGED_NOTHING

        // The working choice starts as a copy of the stored one and is narrowed by
        // matchSavedSelection once data arrives.
        savedCountry?.let { selectedCountry = it }
        savedCity?.let { selectedCity = it }
        savedDistrict?.let { selectedDistrict = it }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children exist only after inflation finishes, so the refresh colours are set here rather
        // than in init.
        refreshView.setColorSchemeColors(getAccentColor(context))
    }

    override fun setToolbarConfig(activity: ToolbarConfig) {
        this.activity = activity
    }

    override fun setOnMessage(messageListener: (String?) -> Unit) {
        this.messageListener = messageListener
    }

    override fun setOnConfirm(confirmListener: () -> Unit) {
        this.confirmListener = confirmListener
    }

    override fun setOnRetry(onRetry: () -> Unit) {
        // A swipe-to-refresh gesture runs onRetry directly.
        refreshView.setOnRefreshListener(onRetry)
    }

    override fun showLocations(locationsResponse: LocationsResponse) {
        with(locationsResponse) {
            this@LocationView.locationsResponse = this
            // Rematching must precede building the models, because their names and click flags
            // read the selected fields.
            matchSavedSelection(this)

            // The last argument enables the row only when there is a choice to make; the elvis
            // operator binds tighter than >, so a null list gives 0 > 1, which is false, and three
            // countries give true.
            val countryModel = LocationTitleModel(
                TextDataModelName.COUNTRY,
                R.drawable.ic_country,
                getString(R.string.location_country),
                selectedCountry?.name,
                countries?.size ?: 0 > 1
            )
            val cityModel = LocationTitleModel(
                TextDataModelName.CITY,
                R.drawable.ic_city,
                getString(R.string.location_city),
                selectedCity?.name,
                selectedCountry?.cityList?.size ?: 0 > 1
            )
            val districtModel = LocationTitleModel(
                TextDataModelName.DISTRICT,
                R.drawable.ic_mappin,
                getString(R.string.location_district),
                selectedDistrict?.name,
                selectedCity?.districts?.size ?: 0 > 1
            )
            locationList.setTitleAndItems(null, listOf(countryModel, cityModel, districtModel))
            // The listener captures these three models, so later selections update the same
            // objects that refreshItems redraws.
            locationList.clickListener = { type ->
                when (type) {
                    // Changing country or city first asks about the non-empty cart; the picker
                    // opens only if the user confirms.
                    TextDataModelName.COUNTRY -> if (!basket.isEmpty()) {
                        confirmClearBasket { showCountryPicker(countryModel, cityModel, districtModel) }
                    } else showCountryPicker(countryModel, cityModel, districtModel)
                    TextDataModelName.CITY -> if (!basket.isEmpty()) confirmClearBasket {
                        showCityPicker(cityModel, districtModel, true)
                    } else showCityPicker(cityModel, districtModel, true)
                    // A direct district click never shows the auto-choose dialog but may open the
                    // district picker.
                    TextDataModelName.DISTRICT -> showDistrictPicker(districtModel, false, null, true)
                    else -> {}
                }
            }
            // A single available country is selected without asking, unless a whole saved choice
            // is still listed, whose city and district stay
            if (countries?.size ?: 0 > 1) return@with
            else if (countries?.size ?: 0 == 1 && selectedDistrict == null)
                // With false passed on, no picker opens: one country, one city and one district
                // all get auto-selected and end in the auto-choose dialog, while several cities
                // stop the cascade after the country is set.
                selectCountry(selectedCountry
                    ?: countries?.get(0), countryModel, cityModel, districtModel, false)
        }
    }

    /**
     * Each level is searched only inside the matched parent, so a country whose zone vanished
     * clears city and district too, and a missing city id clears the district while keeping the
     * country.
     */
    private fun matchSavedSelection(locationsResponse: LocationsResponse) {
        selectedCountry = locationsResponse.countries?.find { it.zone == selectedCountry?.zone }
        selectedCity = selectedCountry?.cityList?.find { selectedCity?.id == it.id }
        selectedDistrict = selectedCity?.districts?.find { selectedDistrict?.id == it.id }
    }

    private fun showCountryPicker(countryModel: LocationTitleModel, cityModel: LocationTitleModel, districtModel: LocationTitleModel) {
        // Without a response or a host activity the click does nothing.
        val locationsResponse = this.locationsResponse ?: return
        val activity = this.activity ?: return
        val models = locationsResponse.countries?.map { LocationModelMapper.mapCountry(it) } ?: emptyList()

        val startIntent = LocationListActivity.newIntent(activity, getString(R.string.location_country), ArrayList(models))
        // All three pickers use request code 100 and read the chosen item from the "model_id"
        // extra, which here is matched against country zones.
        activity.startForResult(startIntent, 100, {
            // Passing true lets the cascade open the city picker when the chosen country has
            // several cities.
            selectCountry(LocationModelMapper.findCountryByZone(it?.getStringExtra("model_id"), locationsResponse.countries),
                countryModel, cityModel, districtModel, true)
        })
    }

    private fun selectCountry(country: Country?, countryModel: LocationTitleModel,
        cityModel: LocationTitleModel, districtModel: LocationTitleModel, performCityCheck: Boolean) {
        // An unmatched result leaves the current selection untouched.
        country ?: return
        SearchTracker.trackCountrySelected()
        selectedCountry = country
        // Runs after selectedCountry is assigned because it inspects that field.
        reportEmptyCities()
        countryModel.locationName = country.name
        // City and district belonged to the previous country, so both are cleared and made
        // clickable again before the city step.
        selectedCity = null
        cityModel.locationName = null
        cityModel.enableClick = true
        selectedDistrict = null
        districtModel.locationName = null
        districtModel.enableClick = true
        locationList.refreshItems()
        showCityPicker(cityModel, districtModel, performCityCheck)
    }

    private fun reportEmptyCities() {
        val country = selectedCountry ?: return
        // A country without cities is only logged; the cascade still continues to showCityPicker.
        if (CollectionUtils.isNotEmpty(country.cityList)) return
        val requestTime = locationsResponse?.requestTimestamp
        val zone = getString(R.string.point_zone)
        val chainId = context.resources.getInteger(R.integer.point_chain_id)
        ErrorLogger.logError(
            IllegalArgumentException("Empty cities " + "zone = "
                + zone + " countryName = " + country.name + " chainId = " + chainId
                + " requestTimestamp = " + requestTime)
        )
    }

    private fun showCityPicker(cityModel: LocationTitleModel, districtModel: LocationTitleModel, performDistrictCheck: Boolean) {
        // Falls back to the stored country when rematching cleared the working one.
        val country = selectedCountry ?: savedCountry

        if (country == null) {
            messageListener?.invoke(getString(R.string.location_chose_country_first))
            return
        } else {
            // Exactly one city is chosen automatically and its row locked; zero or several cities
            // fall through to the picker branch.
            if (country.cityList?.size == 1) {
                cityModel.enableClick = false
                val firstCity = country.cityList?.get(0)
                // needAutoChoose is true here, so a lone district afterwards triggers the
                // auto-choose dialog instead of confirming silently.
                selectCity(firstCity, cityModel, districtModel, true, performDistrictCheck)
            } else {
                // The flag decides whether the city picker may open; from showLocations it is
                // false, so the cascade stops and waits for a row click.
                if (!performDistrictCheck) return
                else {
                    val activity = this.activity ?: return
                    cityModel.enableClick = true
                    val cities = country.cityList?.map { LocationModelMapper.mapCity(it) } ?: emptyList()
                    val startIntent = LocationListActivity.newIntent(
                        activity, getString(R.string.location_city),
                        ArrayList(cities)
                    )
                    activity.startForResult(startIntent, 100, {
                        // A city picked by the user disables the auto-choose dialog but allows the
                        // district picker.
                        selectCity(
                            LocationModelMapper.findCityById(it?.getStringExtra("model_id"),
                                country.cityList),
                            cityModel, districtModel, false, true)
                    })
                }
            }
        }
    }

    private fun selectCity(city: City?, cityModel: LocationTitleModel, districtModel: LocationTitleModel, needAutoChoose: Boolean, showDistrictPicker: Boolean) {
        city ?: return
        SearchTracker.trackCitySelected()
        selectedCity = city
        cityModel.locationName = city.name
        selectedDistrict = null
        // The district row is clickable only if the new city has more than one district.
        districtModel.enableClick = city.districts?.size ?: 0 > 1
        districtModel.locationName = null
        locationList.refreshItems()
        showDistrictPicker(districtModel, needAutoChoose, city, showDistrictPicker)
    }

    private fun showDistrictPicker(districtModel: LocationTitleModel, needAutoChoose: Boolean, autoChoseCity: City?, showDistrictPicker: Boolean) {
        // Falls back to the stored city, so a district click works even when rematching left
        // selectedCity null.
        val city = selectedCity ?: savedCity

        if (city == null) {
            messageListener?.invoke(getString(R.string.location_chose_city_first))
            return
        } else {
            // A lone district is selected and its row locked; the user then confirms through the
            // dialog when the city was auto-chosen, otherwise confirmListener runs at once.
            if (city.districts?.size == 1) {
                districtModel.enableClick = false
                val first = city.districts?.get(0)
                selectDistrict(first, districtModel)
                if (needAutoChoose) showAutoChooseDialog(autoChoseCity, first?.name)
                else confirmListener?.invoke()
            } else {
                // Zero or several districts open the picker only when allowed; from an automatic
                // cascade the flow stops here.
                if (!showDistrictPicker) return
                else {
                    val activity = this.activity ?: return
                    districtModel.enableClick = true
                    val districts = city.districts?.map { LocationModelMapper.mapDistrict(it) } ?: emptyList()
                    val startIntent = LocationListActivity.newIntent(
                        activity,
                        getString(R.string.location_district), ArrayList(districts))
                    activity.startForResult(startIntent, 100, {
                        selectDistrict(LocationModelMapper
                            .findDistrictById(it?.getStringExtra("model_id"),
                                city.districts),
                            districtModel)
                        // Runs after the picked district is applied, so the listener sees the
                        // updated selection.
                        confirmListener?.invoke()
                    })
                }
            }
        }
    }

    private fun selectDistrict(district: District?, districtModel: LocationTitleModel) {
        district ?: return
        SearchTracker.trackDistrictSelected()
        // Fills missing upper levels from the stored values, so picking only a district still
        // leaves a full country, city and district triple to save.
        if (selectedCountry == null) selectedCountry = savedCountry
        if (selectedCity == null) selectedCity = savedCity
        selectedDistrict = district
        districtModel.locationName = district.name
        locationList.refreshItems()
    }

    private fun showAutoChooseDialog(city: City?, district: String?) {
        val message = String.format(getString(R.string.locations_auto_choose), city?.name, district)
        // Only a positive button is set, so confirmListener runs only when the user accepts the
        // automatic choice.
        context.showConfirmDialog(message) {
            positiveButton { confirmListener?.invoke() }
        }
    }

    /**
     * Without a host activity no dialog appears and onConfirmClear never runs; the negative button
     * just dismisses.
     */
    private fun confirmClearBasket(onConfirmClear: (() -> Unit)?) {
        val activity = this.activity ?: return
        activity.showConfirmDialog(R.string.location_clear_basket_dialog) {
            positiveButton { onConfirmClear?.invoke() }
            negativeButton { }
        }
    }

    override fun saveSelection() {
        // If the zone differs, auth is cleared before the new location is written.
        resetIfZoneChanged(selectedCountry)

        AppDateSettings.saveCountry(selectedCountry)
        AppDateSettings.saveCity(selectedCity)
        AppDateSettings.saveDistrict(selectedDistrict)
    }

    private fun resetIfZoneChanged(selectedCountry: Country?) {
        val previousZone = AppDateSettings.getZone()
        // A null selected country against a stored zone counts as a change and also resets.
        if (selectedCountry?.zone != previousZone) {
            resetLocationStorage()
        }
    }

    private fun resetLocationStorage() {
        // A NullPointerException from clearing auth is logged and swallowed so saving continues.
        try {
            AuthHolder.clearAuth()
        } catch (e: NullPointerException) {
            ErrorLogger.logError(e)
        }
    }

    override fun isCountryOrCityChanged(): Boolean {
        // Uses equals on the stored and working objects; a district-only change returns false.
        return savedCountry != selectedCountry || savedCity != selectedCity
    }

    override fun getLocationViewState(): LocationViewState? {
        // Recomputed on every call so it reflects the latest picks.
        updateViewState()
        return viewState
    }

    override fun hasSavedLocation(): Boolean {
        // Because the saved fields never change after init, this is true exactly when init did not
        // choose FIRST_START.
        return savedCountry != null && savedCity != null
            && savedDistrict != null
    }

    private fun updateViewState() {
        // FIRST_START is never replaced, even after a full selection has been made.
        if (viewState === LocationViewState.FIRST_START) return
        else {
            // The highest differing level wins: same country but a new city and district gives
            // CHANGED_CITY.
            viewState = when {
                savedCountry != selectedCountry -> LocationViewState.CHANGED_COUNTY
                savedCity != selectedCity -> LocationViewState.CHANGED_CITY
                savedDistrict != selectedDistrict -> LocationViewState.CHANGED_DISTRICT
                else -> LocationViewState.CHANGED_NOTHING
            }
        }
    }

    override fun showProgress() {
        // While the swipe indicator spins, the separate progress view is skipped so only one
        // indicator shows.
        if (!refreshView.isRefreshing) progressView.showProgress()
    }

    override fun hideProgress() {
        // Stops the swipe indicator as well, since it may have been started by the user's pull.
        if (refreshView.isRefreshing) refreshView.isRefreshing = false
        progressView.hideProgress()
    }

    override fun showContent() {
        // showContent and showError are exclusive, each showing one of the error view and the list
        // and hiding the other.
        hide(errorView)
        show(locationList)
    }

    override fun showError() {
        show(errorView)
        hide(locationList)
    }
}
