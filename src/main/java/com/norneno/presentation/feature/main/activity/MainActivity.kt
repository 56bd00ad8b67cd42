/*
 * Runs the app's main screen: a side drawer and a container that swaps one screen per menu type,
 * plus basket total, client name and startup checks. onCreate takes the menu type from saved state
 * or the launch intent and reads the saved city and district, sending the user to the location
 * screen when either is missing. onStart registers the theme callback, basket listener and order
 * receiver, then checks the app version, loads food items and loads settings; onStop undoes the
 * three registrations. Food items come from the cache and then the network, are saved, and are
 * checked against the selected city and district. Only when that check passes is the drawer built,
 * the current screen selected and client info loaded.
 */
package com.norneno.presentation.feature.main.activity

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.format.DateUtils
import android.support.v4.app.FragmentManager
import android.support.v4.view.GravityCompat
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.settings.AppSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.data.storage.CallbackRegistry
import com.norneno.data.ws.response.ClientInfoResponse
import com.norneno.data.ws.response.FoodItemsResponse
import com.norneno.data.ws.response.SettingsResponse
import com.norneno.data.ws.response.VersionCheckResponse
import com.norneno.domain.Cart
import com.norneno.domain.async.callback.AsyncCommandTask
import com.norneno.domain.async.callback.ResponseHandler
import com.norneno.domain.cache.FoodItemsCache
import com.norneno.domain.command.CheckVersionAppCommand
import com.norneno.domain.command.ClientInfoCommand
import com.norneno.domain.command.GetFoodItemsCommand
import com.norneno.domain.command.SettingsCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.managers.BasketCalculator
import com.norneno.domain.managers.DefaultPriceRule
import com.norneno.domain.helper.DeliveryContext
import com.norneno.domain.logging.ErrorLogger
import com.norneno.domain.helper.LeftMenuBuilder
import com.norneno.domain.helper.basket.BasketFoodItemsUpdater
import com.norneno.domain.receiver.OrderEventReceiver
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.dialog.MessageDialog
import com.norneno.presentation.base.dialog.negativeButton
import com.norneno.presentation.base.dialog.positiveButton
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.feature.about.fragment.AboutFragment
import com.norneno.presentation.feature.basket.fragment.BasketFragment
import com.norneno.presentation.feature.basket.fragment.BasketScreenFactory
import com.norneno.presentation.feature.chat.ChatScreenFactory
import com.norneno.presentation.feature.feedback.fragment.FeedbackScreenFactory
import com.norneno.presentation.feature.history.fragment.OrderHistoryFragment
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.BackHandler
import com.norneno.presentation.feature.main.MainActivityContract
import com.norneno.presentation.feature.main.MainNavigator
import com.norneno.presentation.feature.main.fragment.MainFragment
import com.norneno.presentation.feature.main.view.MainViewImpl
import com.norneno.presentation.feature.menu.fragment.MenuScreenFactory
import com.norneno.presentation.feature.notification.fragment.NotificationScreenFactory
import com.norneno.presentation.feature.sale.fragment.SaleScreenFactory
import com.norneno.presentation.feature.settings.SettingsFragment
import com.norneno.presentation.feature.user.profile.UserFragment
import com.norneno.presentation.feature.widget.WidgetUpdater
import com.norneno.presentation.utils.AppShortcuts
import com.norneno.presentation.utils.DrawerHelper
import com.norneno.presentation.utils.ThemeColors
import com.norneno.extensions.bindView
import com.norneno.utils.getLong
import com.norneno.utils.ContextUtils.getScreenHeight
import com.norneno.utils.ContextUtils.getScreenWidth
import com.norneno.utils.ContextUtils.getColorFromAttr
import com.norneno.extensions.invisible
import com.norneno.extensions.show
import com.norneno.utils.showDialog
import com.norneno.utils.toTitleCase
import com.norneno.utils.ResourceUtils
import javax.inject.Inject

public class MainActivity : BaseActivity(), MainNavigator, MainActivityContract {
    /**
     * Resolved from the layout set in onCreate, so it is only read after setContentView.
     */
    private val mainActivityView: MainViewImpl by bindView(R.id.main_activity_view)

    /**
     * Read from resources on first use; it sets the reveal length and, doubled, the delay before
     * the old instance finishes in restartWithReveal.
     */
    private val circularAnimationDuration: Long by lazy { getLong(R.integer.circular_animation_duration) }

    /**
     * Registered with CallbackRegistry in onStart. On confirmation it drops cached theme colours
     * and registered callbacks, then restarts so a new instance reads the new theme attributes.
     */
    private val changeThemeAction: () -> Unit = {
        showDialog(R.string.general_change_theme) {
            positiveButton {
                ThemeColors.resetColorCache()
                CallbackRegistry.clear()
                restartWithReveal()
            }
        }
    }

    /**
     * Shows 0.0 until createBasketCalculator can build a calculator, that is while delivery info,
     * city or district is still missing.
     */
    private val updateBasketTotalAction: () -> Unit = {
        val basketCalculator = createBasketCalculator()
        mainActivityView.setBasketCost(if (basketCalculator != null) basketCalculator.getTotal(basket) else 0.0)
    }

    /**
     * Registered in onStart with the filter it builds and unregistered in onStop, so order events
     * reach this screen only while it is started.
     */
    private val orderEventReceiver = object : OrderEventReceiver() {
        override fun onChangeStatusOrder() {
            openOrderHistory()
        }

        override fun onBonusesExpiration(messageString: String) {
            showMessage(messageString)
        }
    }
    @Inject
    lateinit var getFoodItemsCommand: GetFoodItemsCommand
    /**
     * Filled lazily by createBasketCalculator and never cleared here, so it keeps the city and
     * district that were selected when it was first built.
     */
    private var basketCalculator: BasketCalculator? = null
    @Inject
    lateinit var checkVersionAppCommand: CheckVersionAppCommand
    @Inject
    lateinit var settingsCommand: SettingsCommand
    @Inject
    lateinit var clientInfoCommand: ClientInfoCommand
    @Inject
    lateinit var basket: Cart
    @Inject
    lateinit var foodItemsCache: FoodItemsCache
    /**
     * Both are loaded from AppDateSettings in onCreate; null means no location has been chosen
     * yet.
     */
    private var selectedDistrict: District? = null
    private var selectedCity: City? = null
    /**
     * Replaced in onCreate by a type from saved state or the intent; it is the screen selected
     * once regional settings are applied.
     */
    private var currentMenuType: MenuTypeItem = defaultMenuType

    // Returns the cached calculator or builds one once delivery info, city and district are known
    private fun createBasketCalculator(): BasketCalculator? {
        val baseBasketCalculator = basketCalculator
        if (baseBasketCalculator != null) {
            return baseBasketCalculator
        }
        val basketCalculator: BasketCalculator
        val deliveryInfo = AppDateSettings.deliveryInfo
        if (deliveryInfo == null) {
            return null
        }

        val selectedCityCache = selectedCity
        if (selectedCityCache == null) {
            return null
        }

        val selectedDistrictCache = selectedDistrict
        if (selectedDistrictCache == null) {
            return null
        }

        basketCalculator = BasketCalculator(DeliveryContext(selectedCityCache, selectedDistrictCache, deliveryInfo), DefaultPriceRule())
        // Cached only after all three inputs are present; each early null return leaves the field
        // empty, so a later call tries again.
        this.basketCalculator = basketCalculator
        return basketCalculator
    }

    override fun inject(component: AppComponent) {
        component.inject(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        DrawerHelper.setupDrawer(this, mainActivityView)
        applyStatusBarColor()
        WidgetUpdater.sendUpdateBroadcast(this)
        // Saved state is checked first, so after recreation the last shown screen wins over the
        // type the activity was launched with.
        var serializableExtra: MenuTypeItem? = (savedInstanceState?.getSerializable("EXTRA_TYPE_ITEM") as? MenuTypeItem) ?: getIntent().getSerializableExtra("EXTRA_TYPE_ITEM") as? MenuTypeItem
        if (serializableExtra != null) {
            currentMenuType = serializableExtra
        }
        selectedDistrict = AppDateSettings.savedDistrict
        selectedCity = AppDateSettings.savedCity
        val selectedDistrictCache = selectedDistrict
        // Without a saved city or district the location screen opens and the district binding,
        // refresh listener, reveal and title are skipped; onStart still runs afterwards.
        if (selectedDistrictCache == null || selectedCity == null) {
            openLocation()
            return
        }
        mainActivityView.bindDistrict(selectedDistrictCache) { openLocation() }
        // Pull to refresh passes false, so the cached response is not shown and the command is
        // told not to use the cache.
        mainActivityView.setRefreshListener { refreshFoodItems(false) }
        prepareCircularReveal()
        setTitle(toTitleCase(AppSettings.appName))
    }

    private fun applyStatusBarColor() {
        findViewById<View>(R.id.main_activity_statusbar_background).setBackgroundColor(getColorFromAttr(this, R.attr.colorStatusBar))
    }

    override fun onStart() {
        super.onStart()
        CallbackRegistry.register(changeThemeAction)
        basket.setOnChangeListener(updateBasketTotalAction)
        // The listener only fires on later basket changes, so it is run once here to show the
        // current total straight away.
        updateBasketTotalAction.invoke()
        checkVersionIfStale()
        // Loads only while the view is in its empty state, so returning to a screen that already
        // shows content does not reload it.
        refreshFoodItems()
        loadSettings()
        registerReceiver(orderEventReceiver, orderEventReceiver.createFilter())
    }

    public override fun onStop() {
        super.onStop()
        // Mirrors onStart: receiver, theme callback and basket listener are released while the
        // screen is not visible.
        unregisterReceiver(orderEventReceiver)
        CallbackRegistry.register(null)
        basket.setOnChangeListener(null)
    }

    /**
     * Shows progress while loading; on error the profile title is cleared, and on success it shows
     * the client's name, which may itself be null.
     */
    private fun loadClientInfo() {
        val responseHandler = ResponseHandler<ClientInfoResponse>()
        responseHandler.setShowProgress(true)
        responseHandler.onError { mainActivityView.setProfileTitle(null) }
        responseHandler.onSuccess {
            mainActivityView.setProfileTitle(it.client?.name)
        }
        norneNoController.execute(clientInfoCommand, responseHandler)
    }

    /**
     * Defaults to using the cache; only the pull-to-refresh listener passes false.
     */
    private fun refreshFoodItems(loadFromCache: Boolean = true) {
        if (mainActivityView.isEmptyState()) {
            loadFoodItems(loadFromCache)
        }
    }

    // The app version is checked at most once a day
    private fun checkVersionIfStale() {
        // The timestamp is only written when a check succeeds, so a failed check is retried on the
        // next onStart.
        if (AppSettings.lastVersionCheck < System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS) {
            checkAppVersion()
        }
    }

    /**
     * The timestamp is stored on any success, outdated or not; only an outdated result shows a
     * dialog with the latest version formatted into the message.
     */
    private fun checkAppVersion() {
        val asyncCommandTask = AsyncCommandTask<VersionCheckResponse>(this)
        asyncCommandTask.onSuccess {
            AppSettings.lastVersionCheck = System.currentTimeMillis()
            if (it.isVersionOutdated) {
                MessageDialog(this@MainActivity, String.format(ResourceUtils.getString(R.string.error_old_version_app), it.latestVersion), false).show()
            }
        }
        norneNoController.execute(checkVersionAppCommand, asyncCommandTask)
    }

    /**
     * Errors are not handled here; only a successful load redraws the drawer header.
     */
    private fun loadSettings() {
        val responseHandler = ResponseHandler<SettingsResponse>()
        responseHandler.onSuccess { refreshHeader() }
        norneNoController.execute(settingsCommand, responseHandler)
    }

    private fun refreshHeader() {
        mainActivityView.refreshHeader()
    }

    private fun loadFoodItems(loadFromCache: Boolean) {
        // The loading view is shown only when there is nothing cached to display
        var lce = true
        if (loadFromCache) {
            val cached = foodItemsCache.cached
            if (cached != null) {
                showFoodItems(cached)
                lce = false
            }
        }
        val asyncCommandTask = AsyncCommandTask<FoodItemsResponse>(this)
        // The view is handed to the task only when nothing cached is on screen, so a cache hit
        // refreshes in the background without a loading state.
        asyncCommandTask.setView(if (lce) mainActivityView else null)
        asyncCommandTask.onError {
            // With no connection and nothing on screen, the error view is shown with pull-to-refresh
            // to retry.
            if (it is NoInternetException && mainActivityView.isEmptyState()) {
                mainActivityView.showError()
            }
        }
        asyncCommandTask.onSuccess { showFoodItems(it) }
        // If both the cache and the request succeed, showFoodItems runs twice: first with the
        // cached response, then with the new one.
        norneNoController.execute(getFoodItemsCommand, asyncCommandTask, loadFromCache)
    }

    private fun showFoodItems(response: FoodItemsResponse) {
        mainActivityView.showContent()
        // Saving every shown response lets the next start display it at once from foodItemsCache.
        foodItemsCache.save(response)
        applyRegionalSettings(response)
        // Runs even when applyRegionalSettings has sent the user to the location screen, so basket
        // items are still matched to the latest response.
        BasketFoodItemsUpdater.update(basket, response)

    }

    private fun applyRegionalSettings(response: FoodItemsResponse) {
        // A failed check opens the location screen and leaves the drawer and current screen unset.
        if (!canCalculateBasket(response)) {
            openLocation()
            return
        }
        // canCalculateBasket returns true only after the same regionalSettings and info
        // dereferences succeeded on this response.
        val regionalSettings = response.getRegionalSettings()!!
        val notice = regionalSettings.info!!.notice
        // Null and empty notices are skipped; showNotice also requires the pending flag.
        if (!(notice == null || notice.isEmpty())) {
            showNotice(notice)
        }
        // Bold side-menu text defaults to false when no theme settings are present.
        val leftMenuItems = LeftMenuBuilder(this).build(regionalSettings, selectedDistrict, AppSettings.getThemeSettings()?.boldTextSideMenu ?: false)
        // Each time a menu type is chosen the factory reuses the fragment with that type's tag or
        // creates one, and sets the activity title from that fragment.
        mainActivityView.setFragmentFactory({ typeItem ->
            val baseFragment = findScreen(typeItem.getFragmentTag(), typeItem)
            this@MainActivity.setTitle(ResourceUtils.getString(baseFragment.getTitleResId(this)))
            return@setFragmentFactory baseFragment
        }, supportFragmentManager)
        mainActivityView.setLeftMenuItems(leftMenuItems)
        // Called after the factory and menu items are set, so the restored or default type can be
        // built and highlighted.
        mainActivityView.setCurrentType(currentMenuType)
        AppShortcuts.refreshShortcuts(this)
        loadClientInfo()
    }

    private fun findScreen(fragmentTag: String, typeItem: MenuTypeItem): BaseFragment {
        // Looking up by tag first reuses the fragment the FragmentManager kept after recreation,
        // so no second instance is added.
        var screen: BaseFragment? = supportFragmentManager.findFragmentByTag(fragmentTag) as BaseFragment?
        if (screen == null) {
            screen = createScreen(typeItem)
        }
        return screen
    }

    // Checks that the basket can be calculated for the selected city and district
    private fun canCalculateBasket(foodItemsResponse: FoodItemsResponse?): Boolean {
        // Returns false when the city, district or response is null. Any exception from the
        // dereferences, validate, the delivery time and address checks or the trial calculation is
        // logged and also yields false. For example, if checkDeliveryTime throws for the chosen
        // district, applyRegionalSettings opens the location screen.
        var isValid = false
        try {
            if (selectedCity != null && selectedDistrict != null && foodItemsResponse != null) {
                val regionalSettings = foodItemsResponse.getRegionalSettings()
                val info = regionalSettings!!.info
                val notice = info!!.notice
                val deliveryContext = DeliveryContext(selectedCity!!, selectedDistrict!!, selectedDistrict!!.deliveryInfo)
                deliveryContext.validate()
                deliveryContext.checkDeliveryTime()
                deliveryContext.checkDeliveryAddress()
                // The calculated result is discarded; only whether the basket can be calculated
                // without throwing matters here.
                BasketCalculator(deliveryContext, DefaultPriceRule()).calculate(basket)
                isValid = true
            }
            return isValid
        } catch (e: Exception) {
            ErrorLogger.log(e)
            return false
        }

    }

    private fun showNotice(notice: String) {
        // The flag is cleared before the dialog opens, so later responses skip the notice until
        // the flag is set true again.
        if (AppSettings.isNoticePending) {
            AppSettings.isNoticePending = false
            showDialog(notice) {
                positiveButton {}
            }
        }
    }

    /**
     * Types not listed here fall back to MainFragment.
     */
    private fun createScreen(type: MenuTypeItem): BaseFragment {
        return when (type) {
            MenuTypeItem.PROFILE -> UserFragment.create()
            MenuTypeItem.MENU -> MenuScreenFactory.create()
            MenuTypeItem.SALE -> SaleScreenFactory.create()
            MenuTypeItem.REVIEWS -> FeedbackScreenFactory.create()
            MenuTypeItem.NOTIFICATION -> NotificationScreenFactory.create()
            MenuTypeItem.ORDER_HISTORY -> OrderHistoryFragment.create()
            MenuTypeItem.CHAT -> ChatScreenFactory.create()
            MenuTypeItem.BASKET -> BasketScreenFactory.create()
            MenuTypeItem.ABOUT -> AboutFragment.create()
            MenuTypeItem.SETTINGS -> SettingsFragment.create()
            else -> MainFragment.create()
        }
    }

    public override fun showMenuType(type: MenuTypeItem, force: Boolean) {
        mainActivityView.setCurrentType(type, force)
    }

    public fun refreshClientInfo() {
        loadClientInfo()
    }

    /**
     * Reads the name already held by AuthHolder without a request, unlike refreshClientInfo.
     */
    public override fun showClientName() {
        mainActivityView.setProfileTitle(AuthHolder.getClient()?.name)
    }

    private fun openLocation() {
        LocationActivity.start(this)
    }

    private fun openOrderHistory() {
        // On another screen the user is asked before switching; on the history screen the existing
        // fragment is refreshed in place instead.
        if (mainActivityView.currentType != MenuTypeItem.ORDER_HISTORY) {
            showDialog(R.string.history_details_change_order_status) {
                positiveButton {
                    showMenuType(MenuTypeItem.ORDER_HISTORY)
                }
                negativeButton {}
            }
            return
        } else {
            // The safe cast means nothing is refreshed if the fragment found or created is not an
            // OrderHistoryFragment.
            val screen = findScreen(MenuTypeItem.ORDER_HISTORY.getFragmentTag(), MenuTypeItem.ORDER_HISTORY) as? OrderHistoryFragment

            screen?.refresh(true)
        }
    }

    private fun showMessage(message: String) {
        // Away from the menu the dialog offers a button to go there; on the menu it only needs
        // acknowledging.
        if (mainActivityView.currentType != MenuTypeItem.MENU) {
            showDialog(message) {
                positiveButton(R.string.basket_go_to_menu) {
                    showMenuType(MenuTypeItem.MENU)
                }
                negativeButton {}
            }
        } else {
            showDialog(message) {
                positiveButton {
                }
            }
        }
    }

    public override fun onBackPressed() {
        // Back is handled in order: close the drawer, let the current fragment consume it, switch
        // to the menu, and only then exit or ask to clear the basket.
        if (mainActivityView.isDrawerOpen(GravityCompat.START)) {
            mainActivityView.closeDrawers()
            return
        }
        val currentFragment = supportFragmentManager.findFragmentById(R.id.main_fragment_container)
        if (!(currentFragment is BackHandler && currentFragment.handleBackPress())) {
            // The exit branch is reached only when setCurrentType returns false for MENU.
            if (!mainActivityView.setCurrentType(MenuTypeItem.MENU)) {
                if (basket.isEmpty()) {
                    // With a null name and POP_BACK_STACK_INCLUSIVE it pops the whole back stack.
                    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    finishAffinity()
                    super.onBackPressed()
                    return
                }
                confirmClearBasket()
            }
        }
    }

    private fun confirmClearBasket() {
        showDialog(R.string.basket_clear_before_exit) {
            // Clearing first and then calling onBackPressed again means the empty-basket exit
            // branch is taken, provided the earlier checks fall through once more.
            positiveButton { basket.clear(); this@MainActivity.onBackPressed() }
            negativeButton {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For both request codes a result other than RESULT_OK does nothing and does not reach
        // super.
        when (requestCode) {
            BasketFragment.ORDER_REQUEST_CODE -> {
                if (resultCode == RESULT_OK) {
                    mainActivityView.setCurrentType(MenuTypeItem.ORDER_HISTORY)
                    refreshClientInfo()
                }
            }
            // On RESULT_OK the profile screen is shown and client info reloaded.
            4 -> {
                if (resultCode == RESULT_OK) {
                    mainActivityView.setCurrentType(MenuTypeItem.PROFILE)
                    refreshClientInfo()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        var currentType = mainActivityView.currentType
        // Uses the same key that onCreate reads and that the start and restart intents write;
        // nothing is saved before a type is set.
        if (currentType != null && outState != null) {
            outState.putSerializable("EXTRA_TYPE_ITEM", currentType)
        }
        super.onSaveInstanceState(outState)
    }

    // Hides the content until the first layout so the reveal animation can start from it
    private fun prepareCircularReveal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && intent.hasExtra("KEY_EXTRA_CIRCULAR_REVEAL")) {
            // The window background is transparent while the reveal plays; the theme background is
            // put back in onAnimationEnd.
            getWindow().setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mainActivityView.invisible()
            val viewTreeObserver = mainActivityView.viewTreeObserver
            // The listener is added only to a live observer; if the observer is not alive the view
            // stays invisible.
            if (viewTreeObserver != null && viewTreeObserver.isAlive) {
                viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        playCircularReveal()
                        val currentObserver = mainActivityView.viewTreeObserver
                        if (currentObserver != null) {
                            // The observer is fetched again because the one captured earlier may
                            // no longer be alive; removal makes the reveal play on the first
                            // layout only.
                            currentObserver.removeOnGlobalLayoutListener(this)
                        }
                    }
                })
            }
        }
    }

    /**
     * The circle grows from the bottom-right corner to 1.2 times the larger screen side. For a
     * 1080x1920 screen the end radius is 2304, more than the diagonal of about 2203, so the whole
     * view is covered.
     */
    private fun playCircularReveal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val screenWidth = getScreenWidth(this)
            val screenHeight = getScreenHeight(this)
            val radius = Math.max(screenWidth, screenHeight)
            val circle = ViewAnimationUtils.createCircularReveal(mainActivityView, screenWidth, screenHeight, 0f, (radius * 1.2).toFloat())
            circle.duration = circularAnimationDuration
            circle.interpolator = AccelerateInterpolator()
            circle.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    getWindow().setBackgroundDrawable(ColorDrawable(getColorFromAttr(this@MainActivity, R.attr.colorWindowBackground)))
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {}
            })
            // Made visible just before start, so the first frame shows the circle at radius zero
            // rather than the full content.
            mainActivityView.show()
            circle.start()
        }
    }

    // Restarts the screen with a circular reveal, falling back to recreate() on older devices
    public fun restartWithReveal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The flag makes the new instance run prepareCircularReveal, and the current type
            // makes it reopen the same screen.
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("KEY_EXTRA_CIRCULAR_REVEAL", true)
            intent.putExtra("EXTRA_TYPE_ITEM", mainActivityView.currentType)
            startActivity(intent)
            overridePendingTransition(android.R.anim.fade_in, R.anim.fade_out_long)
            // The old instance stays under the new one for twice the animation length, giving the
            // new one time to lay out and play its reveal before this one closes.
            Handler().postDelayed({
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }, circularAnimationDuration * 2)
            return
        }
        recreate()
    }

    companion object {

        /**
         * Used when neither saved state nor the launch intent holds a menu type.
         */
        val defaultMenuType: MenuTypeItem = MenuTypeItem.MENU

        fun start(context: Context, typeItem: MenuTypeItem) {
            val intent = Intent(context, MainActivity::class.java)
            // Written under the key onCreate reads, so the new activity opens on this type unless
            // saved state overrides it.
            intent.putExtra("EXTRA_TYPE_ITEM", typeItem)
            context.startActivity(intent)
        }
    }
}
