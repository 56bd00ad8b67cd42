/*
 * Shows an optional title, a divider and a vertical list of input rows, one per TitleListItem, and
 * forwards row events to callback properties set by the caller. setTitleAndItems calls
 * populateItems, which reuses or inflates a TitleListHolder per model name. It wires click, edit,
 * spinner or checkbox handling by the item's input type, then binds and adds the row. The views
 * map keeps the shown items in row order, and the setters search it by model name. Spinner rows
 * read adapterCreator and spinnerListenerCreator while populating, so those must be set before
 * setTitleAndItems.
 */
package com.norneno.presentation.base.view.titlelist

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SpinnerAdapter
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ContextUtils
import com.norneno.utils.ViewUtils
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.TextInputView2
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.inputView.TextInputView

class TitleListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleText by ViewUtils.bindView<TextView>(this, R.id.title_list_text)
    private val divider by ViewUtils.bindView<View>(this, R.id.title_list_divider)
    private val itemsGroup by ViewUtils.bindView<ViewGroup>(this, R.id.title_list_items)

    var listener: ((TextDataModelName, String) -> Unit)? = null

    // value changes reach the listener only after the items have been populated
    private var isItemsLoaded: Boolean = false

    var adapterCreator: ((name: TextDataModelName) -> SpinnerAdapter?)? = null
    var spinnerListenerCreator: ((name: TextDataModelName) -> AdapterView.OnItemSelectedListener?)? = null
    var checkListener: ((item: TextDataModelName, value: Boolean) -> Unit)? = null
    var clickListener: ((item: TextDataModelName) -> Unit)? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Insertion-ordered, so the last entry is the last row added; keyed by item, but lookups match
     * on modelName, and populateItems keeps at most one entry per model name.
     */
    val views: MutableMap<TitleListItem, TitleListHolder> = LinkedHashMap()

    init {
        inflate(context, R.layout.custom_title_list, this)
    }

    fun getIconViews(): Map<TitleListItem, ImageView> = views.mapValues {
        it.value.iconView
    }

    fun getInputViews(): Map<TitleListItem, TextInputView2> = views.mapValues {
        it.value.textView
    }

    fun setTitleAndItems(title: String?, items: List<TitleListItem>, listenerView: View? = null) {
        if (title == null) {
            ViewUtils.hide(titleText)
        } else {
            titleText.text = title
            ViewUtils.show(titleText)
        }
        // The divider follows whether there are items, even when the title is hidden.
        ViewUtils.setVisible(divider, items.isNotEmpty())

        populateItems(items, listenerView)
    }

    // Hides or shows the top divider and the divider of the last item
    fun setDividersHidden(hidden: Boolean) {
        ViewUtils.setVisible(divider, !hidden)
        // Expects at least one populated row; the last map entry is the last row added by
        // populateItems.
        ViewUtils.setVisible(views.entries.toTypedArray()[views.size - 1].value.divider, !hidden)
    }

    private fun populateItems(items: List<TitleListItem>, listenerView: View?) {
        // The background is only switched to transparent here; a later list with no transparent
        // item leaves it as it was.
        if (items.any { it.transparentBackground() }) {
            itemsGroup.setBackgroundColor(ContextUtils.getColorCompat(context, R.color.transparent))
        }
        // Rows are detached and re-added in the order of items, so the shown order follows the
        // latest list even when holders are reused.
        itemsGroup.removeAllViews()
        items.forEach { item ->
            val holder = findOrCreateItem(item.modelName)
            holder.textView.applyInputViewType(item.inputViewType)
            holder.textView.setInputTypeEdit(item.inputTypeText)
            when (item.inputViewType) {
                InputType.CLICK -> bindClickListener(holder.textView, item)
                InputType.EDIT -> bindEditField(holder.textView, item, listenerView)
                InputType.SPINNER -> bindSpinner(holder.textView, item.modelName)
                InputType.CHECKBOX -> bindCheckListener(holder.textView, item)
                else -> {}
            }
            bindItem(holder, item)
            itemsGroup.addView(holder.itemView)
            // A reused holder drops the key of its earlier item, so each row has one entry.
            views.keys.removeAll { it.modelName == item.modelName }
            views[item] = holder
        }
        // Rows left out of this list are no longer shown and are dropped.
        views.keys.retainAll(items.toSet())
        // Set only after the loop, so value changes raised while binding the first list are not
        // forwarded; it stays true for every later population.
        isItemsLoaded = true
    }

    fun refreshItems() {
        views.entries.forEach { it.value.bind(it.key) }
    }

    /**
     * Does nothing when no shown row has this model name.
     */
    fun setItemValue(name: TextDataModelName, value: String) {
        views.entries.firstOrNull { it.key.modelName == name }?.value?.setValue(value)
    }

    private fun findOrCreateItem(name: TextDataModelName): TitleListHolder {
        // Reusing by modelName keeps a row's holder across repopulations; a new row is inflated
        // with attachToRoot false because populateItems adds it itself.
        return views.entries.firstOrNull { it.key.modelName == name }?.value
            ?: TitleListHolder(inflater.inflate(R.layout.custom_title_list_item, itemsGroup, false))
    }

    private fun bindItem(holder: TitleListHolder, item: TitleListItem) {
        holder.bind(item)
    }

    private fun bindClickListener(view: TextInputView, item: TitleListItem) {
        view.setClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // clickListener is read at click time, so it can be assigned after the rows are
                // bound.
                clickListener?.invoke(item.modelName)
            }
        })
    }

    private fun bindCheckListener(view: TextInputView, item: TitleListItem) {
        view.setCheckbox(item.isCheckboxSelect())
        view.setCheckListener { value -> checkListener?.invoke(item.modelName, value) }
    }

    fun setItemChecked(name: TextDataModelName, value: Boolean) {
        views.entries.firstOrNull { it.key.modelName == name }?.value?.textView?.setCheckbox(value)
    }

    private fun bindSpinner(view: TextInputView?, name: TextDataModelName) {
        // A null view falls back to the row already registered under this name; if there is none,
        // nothing is set.
        val spinnerInputView = view ?: views.entries.firstOrNull { it.key.modelName == name }?.value?.textView
        // If either creator is unset or returns null, the spinner keeps whatever adapter it had.
        val adapter = adapterCreator?.invoke(name) ?: return
        val listener = spinnerListenerCreator?.invoke(name) ?: return

        spinnerInputView?.setSpinnerAdapter(adapter, listener)
    }

    fun setItemIcon(icon: Int, name: TextDataModelName) {
        getIconViews().entries.firstOrNull { it.key.modelName == name }?.value?.setImageResource(icon)
    }

    fun setItemSpinnerPosition(position: Int, name: TextDataModelName) {
        // getInputViews builds a fresh map on every call, so this copies all rows before
        // searching; it is a no-op when the name has no row.
        getInputViews().entries.firstOrNull { it.key.modelName == name }?.value?.setSpinnerPosition(position)
    }

    private fun bindEditField(view: TextInputView, item: TitleListItem, listenerView: View?) {
        view.configureImeOptions(listenerView)
        view.setAutofillType(item.autoFillTypeText)
        view.setMaxLength(item.maxCount, item.isEnableMaxCountMask())
        // Replaced on each populate, so it always reports the model name of the item most recently
        // bound to this row.
        view.valueListener = { value ->
            if (isItemsLoaded) {
                listener?.invoke(item.modelName, value)
            }
        }
    }
}
