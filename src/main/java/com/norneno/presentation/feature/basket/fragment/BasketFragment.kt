package com.norneno.presentation.feature.basket.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.CartItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.Cart
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.managers.BasketCalculator
import com.norneno.extensions.setVisible
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.feature.basket.adapter.BasketAdapter
import com.norneno.presentation.feature.basket.view.BasketItemViewHolder
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import javax.inject.Inject

/**
 * The basket screen shown by MainActivity: the lines with their counters, the footer with the
 * sums and the pickup and bonus switches, and the order button that opens the order form. An
 * empty basket says so and offers the menu.
 */
class BasketFragment : BaseFragment(), BasketItemViewHolder.CartItemListener {

    @Inject
    lateinit var basket: Cart

    private var adapter: BasketAdapter? = null
    private var isPickup = false
    private var bonusesToPay = 0.0

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun getTitleResId(context: Context): Int = R.string.title_basket

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_basket, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = view.findViewById<RecyclerView>(R.id.basket_recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        // Null when no district is chosen; the basket then shows as empty.
        BasketCalculator.forSavedDistrict()?.let { calculator ->
            adapter = BasketAdapter(basket, calculator, this, { isPickup = it }, { bonusesToPay = it })
            recycler.adapter = adapter
        }
        view.findViewById<View>(R.id.basket_empty_menu).setOnClickListener { navigator()?.showMenuType(MenuTypeItem.MENU) }
        view.findViewById<View>(R.id.basket_order).setOnClickListener {
            // Started from the activity, so MainActivity gets request code 2 as it is.
            requireActivity().startActivityForResult(PersonalInfoActivity.newIntent(requireContext(), isPickup, bonusesToPay), ORDER_REQUEST_CODE)
        }
        updateEmptyState()
    }

    /** Back from the sign-in, the footer follows the client's sign-in and bonuses. */
    override fun onResume() {
        super.onResume()
        adapter?.refreshFooter()
    }

    private fun updateEmptyState() {
        val view = view ?: return
        val isEmpty = basket.isEmpty() || adapter == null
        view.findViewById<View>(R.id.basket_recycler).setVisible(!isEmpty)
        view.findViewById<View>(R.id.basket_order).setVisible(!isEmpty)
        view.findViewById<View>(R.id.basket_empty).setVisible(isEmpty)
    }

    override fun onItemIncreased(cartItem: CartItem) {
        if (cartItem.count < MAX_COUNT) cartItem.count++
        basket.notifyChanged()
        adapter?.refreshFooter()
    }

    override fun onItemDecreased(cartItem: CartItem) {
        if (cartItem.count > 1) {
            cartItem.decCount()
            basket.notifyChanged()
            adapter?.refreshFooter()
            return
        }
        val position = basket.getItems().indexOf(cartItem)
        basket.removeItem(cartItem)
        adapter?.notifyItemRemoved(position)
        adapter?.refreshFooter()
        updateEmptyState()
    }

    override fun onSumChanged(sum: Double) {}

    override fun onAnimationToggled(enabled: Boolean) {}

    companion object {
        /** MainActivity reads RESULT_OK for this code as "an order was placed". */
        const val ORDER_REQUEST_CODE = 2
        private const val MAX_COUNT = 99
    }
}
