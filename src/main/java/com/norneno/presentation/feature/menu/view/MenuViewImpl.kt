/*
 * Shows the restaurant menu as a RecyclerView inside a custom LinearLayout, with a header, a
 * basket button, pull-to-refresh and a search mode that reuses the same recycler. Menu mode shows
 * the MenuAdapter in a grid. Search mode swaps in a SearchResultsAdapter, whose rows come from
 * filteredFoods, a filtered copy of allFoods that updateFoods rebuilds from the categories. The
 * viewMode field is shared by the span lookup, the scroll-restore logic and switchMode, and it
 * decides widths, scroll targets and whether refresh is allowed. The search list stays empty until
 * initFoodList creates searchAdapter, because every search call before that goes through a null
 * adapter and does nothing.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.content.res.Configuration
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.NorneNo.TolyattiShinsei.R
import com.norneno.app.analytics.Analytics
import com.norneno.utils.AdapterUtils
import com.norneno.utils.CollectionUtils
import com.norneno.utils.ContextUtils
import com.norneno.utils.ResourceUtils
import com.norneno.utils.ViewUtils
import com.norneno.data.settings.AppSettings
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.domain.Cart
import com.norneno.domain.managers.BasketCalculator
import com.norneno.domain.logic.BasketTotals
import com.norneno.domain.logic.menu.FoodGrouper
import com.norneno.domain.repository.favorites.FavoriteRepository
import com.norneno.presentation.base.view.ItemSpacingDecoration
import com.norneno.presentation.base.view.SearchView
import com.norneno.presentation.base.view.layoutManager.FSGridLayoutManager
import com.norneno.presentation.feature.menu.adapter.LabelAdapter
import com.norneno.presentation.feature.menu.adapter.MenuAdapter
import com.norneno.presentation.feature.menu.adapter.SearchResultsAdapter
import com.norneno.presentation.feature.menu.model.HeaderMenuModel
import kotlin.Lazy
import kotlin.jvm.JvmOverloads
import kotlin.math.roundToInt

/**
 * Custom presenting view layer of the menu
 */
class MenuViewImpl @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), MenuView {

    /**
     * Scope of Views manipulations
     */
    private val menuErrorLazy: Lazy<View> = ViewUtils.bindView(this, R.id.error_loading)

    /**
     * Each view below keeps its Lazy from ViewUtils.bindView and delegates the property to it, so
     * the child is resolved by id only on first access.
     */
    private val menuError: View by menuErrorLazy

    private val menuHeaderLazy: Lazy<HeaderMenuView> = ViewUtils.bindView(this, R.id.menu_header)
    private val menuHeader: HeaderMenuView by menuHeaderLazy

    private val menuHeaderContainerLazy: Lazy<ViewGroup> = ViewUtils.bindView(this, R.id.menu_header_container)
    private val menuHeaderContainer: ViewGroup by menuHeaderContainerLazy

    private val searchLabelsRecyclerLazy: Lazy<RecyclerView> = ViewUtils.bindView(this, R.id.menu_search_labels)
    private val searchLabelsRecycler: RecyclerView by searchLabelsRecyclerLazy

    private val refreshViewLazy: Lazy<SwipeRefreshLayout> = ViewUtils.bindView(this, R.id.menu_refresh)
    private val refreshView: SwipeRefreshLayout by refreshViewLazy

    private val menuRecyclerLazy: Lazy<RecyclerView> = ViewUtils.bindView(this, R.id.menu_recycler_view)
    private val menuRecycler: RecyclerView by menuRecyclerLazy

    private val basketButtonLazy: Lazy<BasketButtonView> = ViewUtils.bindView(this, R.id.menu_basket_button)
    private val basketButton: BasketButtonView by basketButtonLazy

    private val searchViewLazy: Lazy<SearchView> = ViewUtils.bindView(this, R.id.menu_search)
    private val searchView: SearchView by searchViewLazy


    /**
     * Recycler adapter for a menu list items
     */
    private var adapter: MenuAdapter? = null

    /**
     * Recycler layout manager for a menu list items
     */
    private var layoutManager: FSGridLayoutManager? = null

    /**
     * Save scroll position ot the Menu list while is not shown
     */
    private var savedScrollPosition = 0

    /**
     * Both adapters stay null until setLabels and initFoodList create them; until then, calls made
     * through the safe-call operator on them do nothing.
     */
    private var labelsAdapter: LabelAdapter? = null
    private var searchAdapter: SearchResultsAdapter? = null

    /**
     * Custom span size lookup for a menu list items
     */
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        // In search mode every row takes one column; in menu mode food items take one column and
        // every other type spans the full row, e.g. with a span count of 2 a category header is 2
        // wide and a food is 1.
        override fun getSpanSize(position: Int) = when {
            viewMode != ViewMode.MENU -> 1
            // items of view type 102 take a single column
            adapter?.getItemViewType(position) == MenuAdapter.TYPE_FOOD -> 1
            else -> ContextUtils.getSpanCount(context)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        menuHeaderContainer.setBackgroundColor(ContextUtils.getColorFromAttr(context, R.attr.colorToolbar))

        // The bottom padding follows the basket button: the panel height with spacing while it is
        // visible, 0 while hidden, so the last rows can scroll clear of the button.
        basketButton.visibleListener = { visible ->
            val recyclerBottomPadding = when (visible) {
                true -> ContextUtils.getDimensionPx(context, R.dimen.bottom_panel_height_with_spacing)
                false -> 0
            }

            menuRecycler.setPadding(
                menuRecycler.paddingLeft,
                menuRecycler.paddingTop,
                menuRecycler.paddingRight,
                recyclerBottomPadding,
            )
        }

        // Runs here because setupSearch reaches searchView, which can only be found once the
        // children are inflated.
        setupSearch()
    }

    override fun onDetachView() {
    }


    override fun updateHeader(totals: BasketTotals) {
        menuHeader.bind(buildHeaderState(totals))
    }


    /**
     * Builds the menu header state from the basket totals
     * @param totals Current basket totals
     */
    private fun buildHeaderState(totals: BasketTotals): HeaderMenuModel {
        // Pickup and delivery take the minimum sum from different sources; for pickup a missing
        // regional setting yields 0.0.
        val isPickup = AppSettings.getPickupMode() == PickupMode.PICKUP

        val regionalSettings: RegionalSettings? = AppSettings.getRegionalSettings()
        val minSum = when {
            isPickup -> regionalSettings?.pickupSettings?.minSum ?: 0.0
            else -> totals.deliveryTerms().minOrderSum()
        }

        //condition of a minimal sum that need to be exceeded to place order
        val isTooLittleSum = !isPickup && !totals.isMinSumReached()

        val freeDelivery = totals.deliveryTerms().freeDeliverySum()
        val deliveryPrice = totals.deliveryTerms().deliveryPrice().toInt()

        // Delivery counts as free either when free delivery by sum does not apply to these terms
        // or when the minimum order already reaches the free-delivery sum, e.g. minSum 1000.0 with
        // freeDelivery 800.0.
        val isDeliveryFree = !totals.deliveryTerms().isFreeDeliveryBySum() || minSum >= freeDelivery

        // For delivery the cost is shown when the price lies between 1 and the rounded minimum
        // sum, or when delivery is free; e.g. a price of 150 with minSum 500.4 gives the range
        // 1..500, so it is shown, while a price of 0 that is not free is hidden.
        val isDeliveryCostVisible = when {
            isPickup -> false
            else -> deliveryPrice in 1..minSum.roundToInt() || isDeliveryFree
        }

        val cost = when {
            isDeliveryFree -> ResourceUtils.getString(R.string.general_free)
            else -> deliveryPrice.toString()
        }

        // The remaining-to-free-delivery message needs a positive threshold and is suppressed once
        // delivery is already free.
        val isShownLeftMessage = freeDelivery > 0 && !isDeliveryFree

        // A missing delivery info gives time 0, which also hides the time row below.
        val deliveryTime = AppDateSettings.deliveryInfo?.timeDelivery ?: 0
        return HeaderMenuModel(
            minSum = minSum,
            isDeliveryTimeVisible = !isPickup && deliveryTime > 0,
            deliveryTime = deliveryTime,
            isDeliveryCostVisible = isDeliveryCostVisible,
            deliveryCost = cost,
            isFreeDeliveryVisible = isShownLeftMessage,
            freeDeliverySum = freeDelivery
        )
    }

    override fun setMenuAdapter(adapter: MenuAdapter?) {
        // A null adapter is ignored and the previous adapter stays attached.
        adapter ?: return
        this.adapter = adapter
        menuRecycler.adapter = this.adapter
        setupLayoutManager()
        // Clearing the item animator stops change animations when single foods are updated in
        // place.
        menuRecycler.itemAnimator = null
    }



    private fun setupLayoutManager() {
        // The span count is read again on each call, so rebuilding after a configuration change
        // picks up the new column count.
        val spanCount = ContextUtils.getSpanCount(context)
        layoutManager = FSGridLayoutManager(context, spanCount)
        layoutManager?.spanSizeLookup = spanSizeLookup
        menuRecycler.layoutManager = layoutManager
    }

    override fun updateCategories(items: List<CategoryFood>, preserveScroll: Boolean) {
        // The position and pixel offset of the first visible row are captured before setItems, so
        // the same row can be kept on screen after the list grows or shrinks.
        val sizeBefore = adapter?.itemCount ?: 0
        val firstVisibleItem = layoutManager?.findFirstVisibleItemPosition() ?: 0

        val firstView: View? = layoutManager?.findViewByPosition(firstVisibleItem)

        adapter?.setItems(items)

        val sizeAfter = adapter?.itemCount ?: 0
        // Example: first visible 10, 40 items before and 41 after, so shift is 1 and the view
        // scrolls to position 11 with the old offset.
        val shift = sizeAfter - sizeBefore

        val scrollToPosition = firstVisibleItem + shift
        val params = firstView?.layoutParams as? ViewGroup.MarginLayoutParams
        val topMargin = params?.topMargin ?: 0
        // The offset takes away the row's top margin and the recycler's top padding, so
        // scrollToPositionWithOffset puts the row back at the same visual height.
        val topOffset = (firstView?.top ?: 0) - topMargin - menuRecycler.paddingTop

        // Restoring is skipped in search mode, where the recycler shows search results, and when
        // two or more items were inserted or the target would be negative.
        if (scrollToPosition >= 0 && viewMode != ViewMode.SEARCH && shift < 2) {
            layoutManager?.scrollToPositionWithOffset(scrollToPosition, topOffset)
        }

        if (preserveScroll) {
            // Also rebuilds the search source lists from the new categories, which resets any
            // active search filter.
            updateFoods(items)
        }
    }

    override fun updateFood(food: Food?) {
        // A non-null food updates just its row in the menu adapter; a null food falls back to a
        // full redraw.
        val isFoodPositionUpdated = when(food) {
            null -> false
            else -> {
                adapter?.updateFood(food)
                true
            }
        }

        if (!isFoodPositionUpdated) {
            adapter?.notifyDataSetChanged()
        }

        // Search results are always fully redrawn, since the food may appear anywhere in the
        // filtered list.
        searchAdapter?.notifyDataSetChanged()
    }

    override fun refreshMenu() {
        adapter?.refresh()
    }

    override fun setRefreshListener(function: (() -> Unit)?) {
        refreshView.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                function?.invoke()
            }
        })
    }

    override fun setBasketClickListener(function: (() -> Unit)?) {
        basketButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The click is tracked before the callback, even when no callback was given.
                Analytics.trackBasketClick()
                function?.invoke()
            }
        })
    }

    override fun bindBasket(basket: Cart, calculator: BasketCalculator?) {
        basketButton.updateFromBasket(basket, calculator)
    }

    override fun setRefresh(enable: Boolean) {
        refreshView.isRefreshing = enable
    }

    override fun stopRefreshing() {
        refreshView.isRefreshing = false
    }


    override fun showContent() {
        ViewUtils.show(menuRecycler)
        ViewUtils.hide(menuError)
    }

    override fun showError() {
        ViewUtils.hide(menuRecycler)
        ViewUtils.show(menuError)
    }

    /**
     * filteredFoods is only cleared and refilled in place, never reassigned, and every refill is
     * followed by notifyDataSetChanged on searchAdapter.
     */
    private val allFoods = mutableListOf<Food>()
    private val filteredFoods = mutableListOf<Food>()

    override fun initFoodList(
        listener: FoodItemView.FoodListener,
        items: List<CategoryFood>,
        favoriteRepository: FavoriteRepository,
        basket: Cart
    ) {
        // Lists are filled before the adapter is created, so it starts with the full food list;
        // each call builds a new SearchResultsAdapter.
        updateFoods(items)

        searchAdapter = SearchResultsAdapter(
            listener, filteredFoods, favoriteRepository, basket
        )
    }


    override fun setLabels(list: List<Label>?) {
        // A null list leaves the current labels untouched.
        list ?: return

        // The adapter, layout manager and spacing decoration are set up only once, so later calls
        // do not stack decorations and double the spacing.
        if (labelsAdapter == null) {
            labelsAdapter = LabelAdapter { label -> filterByLabel(label) }
            searchLabelsRecycler.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            searchLabelsRecycler.adapter = labelsAdapter
            searchLabelsRecycler.itemAnimator = null


            val verticalSpacing = resources.getDimensionPixelOffset(R.dimen.spacing_big_half)
            searchLabelsRecycler.addItemDecoration(
                ItemSpacingDecoration(
                    top = verticalSpacing,
                    right = 0,
                    bottom = 0,
                    left = verticalSpacing
                )
            )
        }

        labelsAdapter?.setLabels(list)
    }

    /**
     * The text query is cleared first, because label and text filtering each rebuild filteredFoods
     * from allFoods and do not combine.
     */
    private fun filterByLabel(label: Label?) {
        searchView.query = ""

        filteredFoods.clear()
        // A null label means no selection and restores all foods; otherwise foods are kept when
        // their labels contain the label.
        if (label == null) {
            filteredFoods.addAll(allFoods)
        } else {
            filteredFoods.addAll(allFoods.filter { it.labels.contains(label) })
        }
        searchAdapter?.notifyDataSetChanged()

    }

    /**
     * Flattens the categories into one food list through FoodGrouper and resets the filter to all
     * foods, dropping any active query or label filter.
     */
    private fun updateFoods(list: List<CategoryFood>) {
        allFoods.clear()
        allFoods.addAll(FoodGrouper.collectFoods(list))
        filteredFoods.apply {
            clear()
            addAll(allFoods)
        }

        searchAdapter?.notifyDataSetChanged()
    }

    override fun setExpandListener(expandListener: (isExpanded: Boolean) -> Unit) {
        // The outer listener is called before the view changes mode.
        searchView.onExpandedChanged = { isExpanded ->
            expandListener.invoke(isExpanded)
            switchMode(isExpanded)
        }
    }

    private fun setupSearch() {
        searchView.onQueryTextChanged = { query ->
            when {
                // A non-empty query clears the label selection, since the text filter replaces the
                // label filter; an empty query keeps the selection but still shows all foods.
                query.isEmpty() -> Unit
                else -> labelsAdapter?.clearSelection()
            }
            filterByQuery(query)
        }
    }

    override fun setSearchExpanded(expanded: Boolean) {
        searchView.setExpanded(expanded)
    }

    /**
     * Starts in MENU and changes only in switchMode; spanSizeLookup and updateCategories read it.
     */
    private var viewMode = ViewMode.MENU

    private fun switchMode(toSearch: Boolean) {
        viewMode = if (toSearch) ViewMode.SEARCH else ViewMode.MENU

        when {
            toSearch -> {
                ViewUtils.hide(menuHeader)
                val labels = labelsAdapter?.currentLabels()
                // The label row appears only when the label adapter exists and holds at least one
                // label.
                ViewUtils.setVisible(searchLabelsRecycler, labels != null && CollectionUtils.isNotEmpty(labels))

                val recyclerLayoutManager = menuRecycler.layoutManager
                if (recyclerLayoutManager is LinearLayoutManager) {
                    // The menu scroll position is saved only when the current layout manager is a
                    // LinearLayoutManager, so it can be restored on return.
                    savedScrollPosition = recyclerLayoutManager.findFirstVisibleItemPosition()
                }
                // swapAdapter with true drops the current views rather than reusing them for the
                // other adapter's rows.
                menuRecycler.swapAdapter(searchAdapter, true)
                menuRecycler.scrollToPosition(0)
                // Pull-to-refresh is turned off and any running spinner is stopped while search
                // results are shown.
                refreshView.isEnabled = false
                refreshView.isRefreshing = false
            }

            !toSearch -> {
                ViewUtils.show(menuHeader)
                ViewUtils.hide(searchLabelsRecycler)
                menuRecycler.swapAdapter(adapter, true)
                // Returning to the menu restores the saved position; refresh is enabled again but
                // not restarted.
                menuRecycler.scrollToPosition(savedScrollPosition)
                refreshView.isEnabled = true
            }
        }
    }

    override fun hasContent(): Boolean {
        val menuAdapter = adapter
        // True only when a menu adapter is set and AdapterUtils reports that it has items.
        return menuAdapter != null && AdapterUtils.hasItems(menuAdapter)
    }

    override fun isSearchShown(): Boolean {
        // View.isShown is true only when the search view and all its ancestors are visible.
        return searchView.isShown
    }



    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // Whichever adapter is attached, menu or search, is detached and attached again, so rows
        // are rebuilt for the new configuration.
        val menuAdapter = menuRecycler.adapter
        val firstPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0

        menuRecycler.adapter = null
        menuRecycler.adapter = menuAdapter

        // A new layout manager picks up the span count for the new configuration; the earlier
        // first visible position is then restored.
        setupLayoutManager()
        menuRecycler.scrollToPosition(firstPosition)
    }

    fun filterByQuery(query: String?) {
        filteredFoods.clear()
        if (query.isNullOrEmpty()) {
            filteredFoods.addAll(allFoods)
        } else {
            // Matching is a case-insensitive substring search on the food name; a null or empty
            // query shows all foods.
            filteredFoods.addAll(allFoods.filter { it.name.contains(query, true) })
        }
        searchAdapter?.notifyDataSetChanged()
    }

    private enum class ViewMode {
        MENU, SEARCH
    }
}
