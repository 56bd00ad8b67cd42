/*
 * Shows one menu food item as a card with its name, description, labels, price, parameter picker,
 * cart counter, favorite heart and image. bind() stores the food, listener, cart and favorite
 * flag, and updateContent() then redraws every section from that shared state. Taps go out through
 * FoodListener. A parameter change writes the chosen position back into the Food, then refreshes
 * the counter and animates the price. updateOrientation() runs on inflate, attach and
 * configuration change to switch the container between horizontal and vertical and to resize the
 * image box.
 */
package com.norneno.presentation.feature.menu.view

import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import android.content.Context
import com.NorneNo.TolyattiShinsei.R
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable
import com.norneno.app.analytics.Analytics
import com.norneno.utils.animateClick
import com.norneno.extensions.bindView
import com.norneno.extensions.getAttrColor
import com.norneno.extensions.getDimensionPixelSize
import com.norneno.presentation.utils.ThemeColors
import com.norneno.utils.getScreenSize
import com.norneno.extensions.setVisible
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.domain.Cart
import com.norneno.presentation.animation.CostAnimator
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.ItemSpacingDecoration
import com.norneno.presentation.base.view.ParameterView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.feature.menu.adapter.LabelAdapter
import com.norneno.presentation.feature.menu.dialog.ImagePreviewDialog
import com.norneno.presentation.feature.menu.helper.ItemWidthCalculator
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager

class FoodItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ShadowRoundedView(context, attrs, defStyle) {

    /**
     * Callbacks the host implements. addFavorite and removeFavorite report whether the change took
     * effect, and the heart flips only when they return true.
     */
    interface FoodListener {
        fun onIncrement(food: Food?)
        fun onDecrement(food: Food?)
        fun onModifierRequested(food: Food?)
        fun addFavorite(food: Food): Boolean
        fun removeFavorite(id: Int): Boolean
    }

    private val container by bindView<LinearLayout>(R.id.food_item_menu_container)
    private val imageContainer by bindView<RelativeLayout>(R.id.food_item_menu_image_container)
    private val nameTextView by bindView<TextView>(R.id.food_item_menu_name)
    private val descriptionTextView by bindView<TextView>(R.id.food_item_menu_description)
    private val labelRecycler by bindView<RecyclerView>(R.id.food_item_menu_label_container)
    private val parameterView by bindView<ParameterView>(R.id.food_item_menu_parameter)
    private val priceTextView by bindView<CostTextView>(R.id.food_item_menu_price)
    private val imageView by bindView<WebImageView>(R.id.food_item_menu_image)
    private val counterView by bindView<CounterView>(R.id.food_item_counter)
    private val favorite by bindView<ImageView>(R.id.food_item_favorite)

    /**
     * Passed to ItemSpacingDecoration as the spacing between labels.
     */
    private var padding = getDimensionPixelSize(R.dimen.padding_little)
    /**
     * Read from the container on every access, so it reflects whatever updateOrientation last set.
     */
    private val containerOrientation: Int
        get() = container.orientation
    /**
     * Fill colour for the background path of both heart icons.
     */
    private val iconAlpha = context.getAttrColor(R.attr.colorEmptyIconMainAlpha)
    /**
     * Built on the first refreshFavorite call and tinted with the theme's main colour. A path name
     * missing from the drawable is skipped by the safe call rather than failing.
     */
    private val iconFavoriteSelected: VectorMasterDrawable by lazy {
        VectorMasterDrawable(
            context,
            R.drawable.ic_favorite_selected
        ).also {
            it.getPathModelByName("path_favorite_selected")?.setFillColor(ThemeColors.getMainColor(context))
            it.getPathModelByName("path_favorite_background")?.setFillColor(iconAlpha)
        }
    }
    private val iconFavoriteUnselected: VectorMasterDrawable by lazy {
        VectorMasterDrawable(
            context,
            R.drawable.ic_favorite_unselected
        ).also {
            it.getPathModelByName("path_favorite_unselected")?.setStrokeColor(ThemeColors.getMainColor(context))
            it.getPathModelByName("path_favorite_background")?.setFillColor(iconAlpha)
        }
    }
    /**
     * These four fields stay null or false until bind(), so every handler below either guards
     * against a missing food or passes the null on.
     */
    private var cart: Cart? = null
    private var selectable = false
    private var food: Food? = null
    private var labelAdapter: LabelAdapter? = null
    var listener: FoodListener? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The preview opens only when the bound food has an original image and the view sits in a
        // BaseActivity. Otherwise the tap does nothing.
        imageView.setOnClickListener {

            food?.image?.getOriginalImage()?.let { originalImage ->
                (context as? BaseActivity)?.let {

                    Analytics.logImagePreviewOpened()

                    ImagePreviewDialog(
                        it.supportFragmentManager,
                        originalImage
                    ).show()

                }
            }
        }

        // The counter's plus and minus pass the current food, which may be null, straight to the
        // host.
        counterView.listener = object : CounterView.CounterListener {
            override fun onPlusClicked() {
                listener?.onIncrement(food)
            }

            override fun onMinusClicked() {
                listener?.onDecrement(food)
            }
        }

        // favorite
        favorite.setOnClickListener {
            // A tap before bind() is ignored.
            val f = food ?: return@setOnClickListener
            val isSelected = it.isSelected
            // A selected heart means the item is already a favorite, so the tap removes it by id.
            // Otherwise the tap adds the whole Food.
            val success = when (isSelected) {
                true -> listener?.removeFavorite(f.id)
                false -> listener?.addFavorite(f)
            }

            // With no listener the result is null and the tap ends without animating.
            success ?: return@setOnClickListener

            it.animateClick()
            // A false result still plays the click animation but leaves the heart as it was.
            if (success) {
                it.isSelected = !it.isSelected
                refreshFavorite()
            }
        }

        // force is true here because the container may already report the target orientation, and
        // the image box would then never be sized.
        updateOrientation(
            newOrientation = context.resources.configuration.orientation,
            force = true
        )
    }

    fun bind(
        food: Food,
        listener: FoodListener,
        selectable: Boolean,
        isFavorite: Boolean,
        basket: Cart
    ) {
        this.food = food
        this.listener = listener
        this.selectable = selectable
        this.cart = basket
        // This is set before updateContent() because refreshFavorite() picks the icon from this
        // flag.
        favorite.isSelected = isFavorite

        updateContent()
    }

    /**
     * Reads only the stored food and cart. Before bind() the texts are cleared, the price shows
     * 0.0 and the labels are hidden.
     */
    fun updateContent() {
        descriptionTextView.text = food?.description
        nameTextView.text = food?.name

        refreshFavorite()
        updateCounter()
        updateParameters()
        updatePrice()
        updateLabels()
        updateImage()
    }

    private fun refreshFavorite() {
        val isSelected = favorite.isSelected
        when {
            isSelected -> favorite.setImageDrawable(iconFavoriteSelected)
            !isSelected -> favorite.setImageDrawable(iconFavoriteUnselected)
        }
    }

    // keepListeners: only refresh the parameters, leave the listeners as they are
    private fun updateParameters(keepListeners: Boolean = false) {
        // A null isHaveModifier counts as false.
        parameterView.setParameters(
            food?.parameters,
            food?.chosenParameter,
            food?.isHaveModifier == true
        )

        // Layout refreshes from updateOrientation pass true so the existing callbacks are kept.
        if (keepListeners) {
            return
        }

        // Stores the tapped parameter's index in the food, falling back to 0 when the food or its
        // parameter list is null, then recomputes the dependent views.
        parameterView.listener = { parameter: FoodParameter ->
            food?.chosenParameterPosition = food?.parameters?.indexOf(parameter) ?: 0
            onParameterChanged()
        }

        parameterView.modifierListener = {
            listener?.onModifierRequested(food)
        }
    }

    /**
     * Reached only from the parameter listener, so only a user's choice animates the price.
     */
    private fun onParameterChanged() {
        Analytics.logParameterChanged()
        updateCounter()
        updatePrice(true)
    }

    /**
     * The count comes from the cart's count for the chosen parameter id when parameterCount is
     * null or 0, or when the food has modifiers. Otherwise it comes from parameterCount. For
     * example, parameterCount 3 with no modifier gives 3, and parameterCount 0 with 2 in the cart
     * gives 2. A null from any source becomes 0.
     */
    private fun updateCounter() {
        val hasModifier = food?.isHaveModifier == true
        val count = when {
            (food?.parameterCount ?: 0) == 0 || hasModifier ->
                cart?.getCountByParameter(food?.chosenParameterId ?: 0)
            else -> food?.parameterCount
        } ?: 0
        // A zero count shows the basket button instead. counterView.count is written only for
        // positive values, so zero never reaches it.
        counterView.setBasketVisible(count == 0)
        if (count > 0) {
            counterView.count = count
        }
    }

    /**
     * A food without a chosen parameter shows 0.0.
     */
    private fun updatePrice(animate: Boolean = false) {
        if (animate) {
            CostAnimator.animateCost(
                priceTextView,
                food?.chosenParameter?.cost ?: 0.0
            )
        } else {
            priceTextView.setCost(food?.chosenParameter?.cost ?: 0.0)
        }
    }

    private fun updateLabels() {
        val labels = food?.labels

        // A null or empty label list hides the recycler.
        labelRecycler.setVisible(!labels.isNullOrEmpty())

        if (!labels.isNullOrEmpty()) {

            // The adapter, flow layout manager and decoration are set up once per view. Each
            // addItemDecoration call adds another decoration, so repeating this on every bind
            // would stack the spacing.
            if (labelAdapter == null) {
                labelAdapter = LabelAdapter().apply {
                    labelRecycler.adapter = this
                }
                labelRecycler.layoutManager = FlowLayoutManager().apply {
                    isAutoMeasureEnabled = true
                }
                labelRecycler.addItemDecoration(
                    ItemSpacingDecoration(
                        padding, 0, 0, padding
                    )
                )
            }

            labelAdapter?.setLabels(food?.labels)
        }
    }

    private fun updateImage() {
        // A horizontal container loads the landscape image. Any other orientation loads the
        // portrait one.
        val horizontal = containerOrientation == LinearLayout.HORIZONTAL
        // The landscape image is used only when the container is horizontal, which happens only on
        // small screens in landscape.
        val image = if (horizontal)
            food?.image?.landscape
        else
            food?.image?.portrait

        imageView.loadUrl(
            image,
            scaleType = ImageView.ScaleType.CENTER_CROP
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Reapplies the layout from the current configuration without force, so it acts only when
        // the container's orientation differs from the target.
        updateOrientation(container.resources.configuration.orientation)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // A null configuration makes updateOrientation return at once.
        updateOrientation(newConfig?.orientation)
    }

    private fun updateOrientation(newOrientation: Int?, force: Boolean = false) {

        newOrientation ?: return

        // landscape configuration lays the item out horizontally
        val orientation = if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        // Compared below with SCREENLAYOUT_SIZE_SMALL to pick the layout.
        val screenSize = context.getScreenSize()
        // containerOrientation reads the container's LinearLayout orientation. force is needed from
        // onFinishInflate because the container may already report the target orientation, and the
        // image size would then never be set.
        if (containerOrientation != orientation || force) {
            // The horizontal layout with a fixed square image is used only in landscape when
            // getScreenSize() returns SCREENLAYOUT_SIZE_SMALL. Every other case stacks vertically,
            // with the image height at 40% of the column width. For example, a 500 px column gives
            // a 200 px image.
            val params = if (orientation == LinearLayout.HORIZONTAL && screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                // The square image edge comes from a dimension resource, so the horizontal card's
                // image keeps the same size however wide the column is.
                val imageSize = context.resources.getDimensionPixelOffset(R.dimen.food_item_image_height_width_horizontal)
                LinearLayout.LayoutParams(
                    imageSize,
                    imageSize
                )
                    .also { container.orientation = LinearLayout.HORIZONTAL }
            } else
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (ItemWidthCalculator.calculateColumnWidth() * 0.4f).toInt()
                ).also { container.orientation = LinearLayout.VERTICAL }

            // Only the image container's size changes here. The image itself is not reloaded, so
            // updateImage picks the landscape or portrait picture only on the next updateContent.
            imageContainer.layoutParams = params

            // Re-sends the parameters after the layout change but keeps the callbacks set by
            // bind().
            updateParameters(true)
        }
    }
}
