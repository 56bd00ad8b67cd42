/*
 * Runs the main screen: a drawer whose left menu list chooses which fragment fills the container,
 * plus loading and error states with pull-to-refresh. Menu taps and setCurrentType both go through
 * handleMenuItem. It either runs a side action (login, location change, phone call, developer
 * settings) or records the new type and posts a runnable on a Handler that selects the menu row
 * and replaces the fragment. setFragmentFactory must be called before any switch, or no fragment
 * is ever shown. currentType is set at once, while the visible change happens later in the posted
 * runnable held in pendingTypeChange.
 */
package com.norneno.presentation.feature.main.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.support.v4.app.FragmentManager
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.graphics.drawable.DrawerArrowDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.NorneNo.TolyattiShinsei.R
import com.norneno.analytics.events.BasketTrackers
import com.norneno.analytics.events.Trackers
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.LeftMenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.District
import com.norneno.data.storage.AuthHolder
import com.norneno.domain.logging.ErrorLogger
import com.norneno.extensions.bindView
import com.norneno.extensions.getAccentColor
import com.norneno.extensions.getFragmentTag
import com.norneno.utils.ResourceUtils.getString
import com.norneno.extensions.getAttrColor
import com.norneno.extensions.hide
import com.norneno.extensions.hideKeyboard
import com.norneno.extensions.setVisible
import com.norneno.extensions.show
import com.norneno.utils.showDialog
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.dialog.positiveButton
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.base.view.IProgress
import com.norneno.presentation.feature.auth.activity.LoginActivity
import com.norneno.presentation.feature.developerSettings.DeveloperSettingsActivity
import com.norneno.presentation.feature.main.adapter.LeftMenuAdapter
import com.norneno.presentation.utils.ExternalNavigator
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView

/**
 * Drawer layout holding the toolbar, the left menu and the fragment container. Its context must be
 * a BaseActivity, because several methods cast it and throw ClassCastException otherwise.
 */
class MainViewImpl @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : DrawerLayout(context, attrs, defStyleAttr), MainView {

    private val toolbar: Toolbar by bindView(R.id.main_activity_toolbar)
    private val toolbarShadow: View by bindView(R.id.main_activity_toolbar_shadow)
    private val progressView: IProgress by bindView(R.id.progress_view)
    private val errorLoadingView: View by bindView(R.id.error_loading)
    private val swipeRefreshView: SwipeRefreshLayout by bindView(R.id.main_swipe_refresh)
    private val fragmentContainer: FrameLayout by bindView(R.id.main_fragment_container)
    private val leftMenuRecyclerView: NorneNoRecyclerView by bindView(R.id.recycler_view_left_drawer)

    private val leftMenuAdapter = LeftMenuAdapter()

    private val handler = Handler()

    /**
     * Updated as soon as a switch is requested, before the delayed fragment replacement runs, so
     * it can be ahead of what is on screen for up to 350 ms.
     */
    var currentType: MenuTypeItem? = null
        private set

    private var headerItem: LeftMenuItem? = null
    private var profileItem: LeftMenuItem? = null
    private var basketItem: LeftMenuBasketItem? = null
    private var fragmentFactory: ((MenuTypeItem) -> BaseFragment)? = null
    private var fragmentManager: FragmentManager? = null
    private var refreshListener: (() -> Unit)? = null
    /**
     * Only the most recently posted switch is kept here, so it can be cancelled by a newer switch
     * or by detaching.
     */
    private var pendingTypeChange: Runnable? = null
    private var district: District? = null
    private var changeLocationsAction: (() -> Unit)? = null
    private var drawerToggle: DrawerLayout.DrawerListener? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        val baseActivity = context as BaseActivity
        baseActivity.setToolbar(toolbar)

        // Any earlier toggle is removed inside setupDrawerToggle, so calling it again does not
        // stack drawer listeners.
        setupDrawerToggle()

        addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerOpened(drawerView: View) {
                this@MainViewImpl.hideKeyboard()
            }

            override fun onDrawerClosed(drawerView: View) {}

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerStateChanged(newState: Int) {}
        })
    }

    private fun setupDrawerToggle() {
        // Without this removal, each call would add another toggle listener to the drawer.
        drawerToggle?.let { removeDrawerListener(it) }

        swipeRefreshView.setColorSchemeColors(context.getAccentColor())

        val drawerArrowDrawable = DrawerArrowDrawable(context)
        drawerArrowDrawable.setColor(context.getAttrColor(R.attr.colorToolbarNavigationIcon))
        toolbar.navigationIcon = drawerArrowDrawable

        val baseActivity = context as BaseActivity
        val drawerToggle = ActionBarDrawerToggle(
                baseActivity,
                this@MainViewImpl,
                toolbar,
                R.string.title_main_activity,
                R.string.title_main_activity
        )
        addDrawerListener(drawerToggle)
        this.drawerToggle = drawerToggle
    }

    fun setFragmentFactory(createFragment: (MenuTypeItem) -> BaseFragment, fragmentManager: FragmentManager) {
        this.fragmentFactory = createFragment
        this.fragmentManager = fragmentManager
    }

    fun setRefreshListener(listener: () -> Unit) {
        refreshListener = listener
    }

    /**
     * The error view is hidden so the spinner is not drawn over a stale error.
     */
    override fun showLoading() {
        progressView.showLoading()
        errorLoadingView.hide()
    }

    override fun hideLoading() {
        progressView.hideLoading()
        // Clears the pull-to-refresh spinner started by a swipe, as well as the progress view.
        if (swipeRefreshView.isRefreshing) {
            swipeRefreshView.setRefreshing(false)
        }
    }

    /**
     * The refresh listener is read when this runs, so setRefreshListener has to be called before
     * showError for swipes to trigger a reload.
     */
    fun showError() {
        swipeRefreshView.isEnabled = true
        swipeRefreshView.setOnRefreshListener(refreshListener?.let { SwipeRefreshLayout.OnRefreshListener(it) })
        errorLoadingView.show()
        fragmentContainer.hide()
    }

    fun showContent() {
        // Pull-to-refresh works only in the error state and is switched off again with its
        // listener when content shows.
        swipeRefreshView.isEnabled = false
        swipeRefreshView.setOnRefreshListener(null)
        errorLoadingView.hide()
        fragmentContainer.show()
    }

    /**
     * Also true when the menu has fewer than two items, e.g. only the header added by
     * bindDistrict, meaning no real menu items were loaded.
     */
    fun isEmptyState(): Boolean {
        return errorLoadingView.visibility == View.VISIBLE ||
                fragmentContainer.visibility == View.GONE ||
                leftMenuAdapter.itemCount < 2
    }

    fun bindDistrict(district: District, changeLocations: () -> Unit) {
        this.district = district
        this.changeLocationsAction = changeLocations

        // Taps from the drawer pass animate = true, so the fragment switch is delayed while the
        // drawer closes.
        leftMenuAdapter.listener = { handleMenuItem(it, true) }

        headerItem = LeftMenuItem(MenuTypeItem.HEADER, district.name, 0)
        headerItem?.let { leftMenuAdapter.addItem(it) }
        leftMenuRecyclerView.layoutManager = LinearLayoutManager(context)
        leftMenuRecyclerView.adapter = leftMenuAdapter
    }

    private fun callPhone(phone: String?) {
        // A district without a phone makes the PHONE item do nothing.
        if (phone == null) return

        try {
            ExternalNavigator.callNumber(context, phone)
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.log(e)
            context.showDialog(getString(R.string.error_not_call_applications)) {
                positiveButton {}
            }
        }
    }

    fun refreshHeader() {
        // Does nothing before bindDistrict has created the header item.
        headerItem?.let { leftMenuAdapter.updateItem(it) }
    }

    fun setProfileTitle(title: String?) {
        // A null title falls back to the default profile label; nothing happens if the last menu
        // list had no PROFILE item.
        profileItem?.title = title ?: getString(R.string.side_profile)
        profileItem?.let { leftMenuAdapter.updateItem(it) }
    }

    fun setBasketCost(cost: Double) {
        // Does nothing when the last menu list held no LeftMenuBasketItem.
        basketItem?.let {
            it.cost = cost
            leftMenuAdapter.updateItem(it)
        }
    }

    fun setLeftMenuItems(leftMenuItems: List<LeftMenuItem>) {
        leftMenuAdapter.clear()
        headerItem?.let { leftMenuAdapter.addItem(it) }

        // The basket is found by class and the profile by type; if either is missing it becomes
        // null and its later updates are skipped.
        basketItem = leftMenuItems.find { it is LeftMenuBasketItem } as? LeftMenuBasketItem
        profileItem = leftMenuItems.find { it.type == MenuTypeItem.PROFILE }

        leftMenuAdapter.setItems(leftMenuItems)
    }

    /**
     * Returns false only when the type is already current and no animation is asked for. Otherwise
     * it returns true even if the type ends in a side action such as login instead of a switch.
     */
    override fun setCurrentType(type: MenuTypeItem, animate: Boolean): Boolean {
        if (currentType == type && !animate) return false
        handleMenuItem(type, false)
        return true
    }

    /**
     * PROFILE without authorization, LOCATION, PHONE and DEVELOPER_SETTINGS never change
     * currentType or the fragment; every other type goes through showMenuItemDelayed.
     */
    private fun handleMenuItem(item: MenuTypeItem, animate: Boolean) {
        closeDrawers()
        when (item) {
            MenuTypeItem.PROFILE -> {
                if (AuthHolder.isAuthorized()) {
                    showMenuItemDelayed(item, animate)
                } else {
                    LoginActivity.navigate(
                            context as BaseActivity,
                            4
                    )
                }
            }
            MenuTypeItem.BASKET -> {
                BasketTrackers.trackBasket()
                showMenuItemDelayed(item, animate)
            }
            MenuTypeItem.LOCATION -> {
                Trackers.trackLocation()
                changeLocationsAction?.invoke()
            }
            MenuTypeItem.PHONE -> callPhone(district?.phone)
            MenuTypeItem.DEVELOPER_SETTINGS -> context.startActivity(
                    Intent(
                            context,
                            DeveloperSettingsActivity::class.java
                    )
            )
            else -> showMenuItemDelayed(item, animate)
        }
    }

    private fun showMenuItemDelayed(item: MenuTypeItem, animate: Boolean) {
        // Repeating the current type is ignored, including a second tap made before the posted
        // switch has run, because currentType is already updated.
        val previousType = currentType
        if (previousType == item) return

        // The factory is asked for a fragment of the previous type so onHide is called on it; with
        // no previous type or no factory this is skipped.
        val oldFragment = createFragment(previousType)
        oldFragment?.onHide()

        this.currentType = item

        // Cancels a switch still waiting in the queue, so quick taps on A then B only show B.
        pendingTypeChange?.let { handler.removeCallbacks(it) }

        pendingTypeChange = Runnable {
            // The toolbar shadow is hidden only for the MENU type.
            toolbarShadow.setVisible(item != MenuTypeItem.MENU)
            // Picks the first adapter position whose item has this type; if none matches, position
            // 0 is selected.
            val index = (0.until(leftMenuAdapter.itemCount)
                    .firstOrNull { leftMenuAdapter.getItem(it).type == item } ?: 0)
            leftMenuAdapter.setSelectedPosition(index)

            replaceFragment(item)
        }

        pendingTypeChange?.let {
            handler.postDelayed(
                    it,
                    if (animate) 350L else 0L
            )
        }
    }

    private fun createFragment(item: MenuTypeItem?): BaseFragment? {
        item ?: return null
        return fragmentFactory?.invoke(item)
    }

    private fun replaceFragment(item: MenuTypeItem) {
        // A new fragment is built from the factory on every switch; without a factory the switch
        // updates the menu selection but leaves the container unchanged.
        val fragment = fragmentFactory?.invoke(item) ?: return
        val tag = fragment.getFragmentTag()
        // Each switch is added to the back stack, and commitAllowingStateLoss keeps the commit
        // from throwing if the activity state has already been saved.
        fragmentManager?.beginTransaction()
                ?.replace(R.id.main_fragment_container, fragment, tag)
                ?.addToBackStack(null)
                ?.commitAllowingStateLoss()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a switch still waiting, so no fragment transaction runs after the view leaves the
        // window.
        pendingTypeChange?.let { handler.removeCallbacks(it) }
    }
}
