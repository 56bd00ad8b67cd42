/*
 * Side drawer menu row that fills a title, an icon and an optional cost badge from a LeftMenuItem.
 * bind sets every child's visibility each time because the adapter reuses rows for different
 * items. Basket items show their cost in the badge, formatted as a whole or a fractional price,
 * and all other items hide the badge. The badge background is tinted with the theme's main color
 * once, after inflation.
 */
package com.norneno.presentation.feature.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.LeftMenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.price.PriceFormatter
import com.norneno.presentation.utils.DrawableFactory
import com.norneno.presentation.utils.ThemeColors
import com.norneno.utils.NumberUtils
import com.norneno.utils.ViewUtils

class LeftMenuItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleTextLazy = ViewUtils.bindView<TextView>(this, R.id.left_menu_item_title)
    private val iconImageLazy = ViewUtils.bindView<ImageView>(this, R.id.left_menu_item_icon)
    private val countTextLazy = ViewUtils.bindView<TextView>(this, R.id.left_menu_item_count)

    private val titleTextView: TextView
        get() = titleTextLazy.value

    private val iconImageView: ImageView
        get() = iconImageLazy.value

    private val countTextView: TextView
        get() = countTextLazy.value

    override fun onFinishInflate() {
        super.onFinishInflate()

        // This runs after the children are inflated, so the lazy lookup finds the count view.
        countTextView.background = DrawableFactory.createSelectorBackgroundWithColor(context, ThemeColors.getMainColor(context))
    }

    fun bind(item: LeftMenuItem) {
        // The developer settings row keeps the space of its title and icon but shows neither, and
        // no count.
        if (item.type == MenuTypeItem.DEVELOPER_SETTINGS) {
            ViewUtils.invisible(titleTextView)
            ViewUtils.invisible(iconImageView)
            ViewUtils.hide(countTextView)
            return
        }

        titleTextView.text = item.title
        // Showing the title here restores a view left invisible by an earlier developer settings
        // bind of the same recycled row.
        ViewUtils.show(titleTextView)
        val bold = item.bold
        if (bold) {
            ViewUtils.setTextStyle(titleTextView, R.style.LeftMenuTextBold)
        }
        else if (!bold) {
            ViewUtils.setTextStyle(titleTextView, R.style.LeftMenuText)
        }
        iconImageView.setImageResource(item.iconResId)
        ViewUtils.show(iconImageView)

        if (item is LeftMenuBasketItem) {
            bindBasket(item)
        }
        else {
            ViewUtils.hide(countTextView)
        }
    }

    private fun bindBasket(item: LeftMenuBasketItem) {
        val cost: Double = item.cost
        // A cost of zero or less hides the badge, but its text is still set below.
        ViewUtils.setVisible(countTextView, cost > 0)
        // -1 marks a cost that has a fractional part
        val costInt = if (NumberUtils.isWhole(cost)) cost.toInt() else -1
        // For example, 150.0 becomes 150 and goes through formatWholePrice, while 149.5 becomes -1
        // and goes through formatPrice(149.5).
        val costText = if (costInt == -1) PriceFormatter.getInstance().formatPrice(cost) else PriceFormatter.getInstance().formatWholePrice(costInt)
        countTextView.text = costText
    }
}
