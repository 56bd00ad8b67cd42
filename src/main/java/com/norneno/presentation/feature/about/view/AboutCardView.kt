/*
 * A shadowed rounded card with a title and a group that rows are appended to. setTitle(String?)
 * ignores null and keeps the current title. hideLastDivider looks only at the last child and hides
 * it only if that child is a DividerHost. An empty group gives a null child, so nothing happens.
 */
package com.norneno.presentation.feature.about.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ViewUtils.bindView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView

class AboutCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val titleText by bindView<TextView>(this, R.id.about_card_title)

    val groupView by bindView<ViewGroup>(this, R.id.about_card_group)

    fun setTitle(stringId: Int) {
        titleText.setText(stringId)
    }

    fun setTitle(title: String?) {
        if (title != null) {
            titleText.text = title
        }
    }

    fun addToGroup(view: View) {
        groupView.addView(view)
    }

    fun hideLastDivider() {
        val lastView = groupView.getChildAt(groupView.childCount - 1)
        if (lastView is DividerHost) {
            lastView.hideDivider()
        }
    }
}
