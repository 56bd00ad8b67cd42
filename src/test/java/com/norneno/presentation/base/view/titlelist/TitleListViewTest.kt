package com.norneno.presentation.base.view.titlelist

import android.view.View
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.themedContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TitleListViewTest {

    private data class Row(
        override val modelName: TextDataModelName,
        override val inputViewType: InputType,
        override val title: String? = modelName.name,
        override val maxCount: Int = 0
    ) : TitleListItem

    private val name = Row(TextDataModelName.SENDER_NAME, InputType.EDIT)
    private val postcard = Row(TextDataModelName.POSTCARD, InputType.CHECKBOX)
    private val street = Row(TextDataModelName.STREET, InputType.CLICK)

    private fun listView() = TitleListView(themedContext()).apply {
        setTitleAndItems("Contact", listOf(name, postcard, street))
    }

    @Test
    fun valuesAreSetAndReadBackThroughTheInputViews() {
        val view = listView()
        val changes = mutableListOf<Pair<TextDataModelName, String>>()
        view.listener = { item, value -> changes += item to value }

        view.setItemValue(TextDataModelName.SENDER_NAME, "Ann")
        val inputs = view.getInputViews()
        assertEquals("Ann", inputs.getValue(name).getTextValue())
        assertEquals(listOf(TextDataModelName.SENDER_NAME to "Ann"), changes)

        inputs.getValue(name).setText("Bob", false)
        assertEquals("Bob", inputs.getValue(name).getTextValue())
        assertEquals(1, changes.size)

        // Populating again keeps one row per item.
        view.setTitleAndItems("Contact", listOf(name, street))
        assertEquals(listOf(name, street), view.getInputViews().keys.toList())
    }

    @Test
    fun checkboxAndClickItemsReachTheirListeners() {
        val view = listView()
        val checks = mutableListOf<Boolean>()
        val clicks = mutableListOf<TextDataModelName>()
        view.checkListener = { _, value -> checks += value }
        view.clickListener = { clicks += it }
        val rows = view.findViewById<android.view.ViewGroup>(R.id.title_list_items)

        (view.getInputViews().getValue(postcard) as View).performClick()
        view.setItemChecked(TextDataModelName.POSTCARD, false)
        (view.getInputViews().getValue(postcard) as View).performClick()
        (view.getInputViews().getValue(street) as View).performClick()

        assertEquals(listOf(true, true), checks)
        assertEquals(listOf(TextDataModelName.STREET), clicks)
        assertEquals(3, rows.childCount)
    }
}
