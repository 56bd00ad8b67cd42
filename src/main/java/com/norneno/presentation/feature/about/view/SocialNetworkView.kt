/*
 * Shows one social network row: a localized name, an arrow when a link exists, and a click that
 * opens the link outside the app. bind resolves the name from string resources by a fixed prefix
 * plus the given key, then sets or clears the click listener; hideDivider removes the separator.
 */
package com.norneno.presentation.feature.about.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.domain.logging.ErrorLogger
import com.norneno.extensions.bindView
import com.norneno.utils.ViewUtils.hide
import com.norneno.utils.ViewUtils.setVisible
import com.norneno.presentation.utils.ExternalNavigator

class SocialNetworkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), DividerHost {

    private val socialNameText: TextView by bindView(R.id.about_social_name)
    private val arrow: View by bindView(R.id.about_social_arrow)
    private val dividerView: View by bindView(R.id.about_divider)

    fun bind(socialName: String, socialLink: String) {
        // For a name "x" the string resource looked up is about_social_x.
        val androidName = "about_social_" + socialName
        // getIdentifier returns 0 when no such resource exists, and getString(0) then throws
        // NotFoundException, which is caught below.
        val id = context.resources.getIdentifier(androidName, "string", context.packageName)
        // Falls back to the given name when no localized string exists
        val localizedName = try {
            context.resources.getString(id)
        } catch (e: Resources.NotFoundException) {
            socialName
        }
        socialNameText.text = localizedName
        setVisible(arrow, !socialLink.isEmpty())
        // Clearing the listener keeps a rebound view from opening a link it showed before.
        if (socialLink.isEmpty()) {
            setOnClickListener(null)
        } else {
            setOnClickListener {
                try {
                    ExternalNavigator.openLink(context, socialLink)
                } catch (e: ActivityNotFoundException) {
                    ErrorLogger.logError(e)
                }
            }
        }
    }

    override fun hideDivider() = hide(dividerView)
}
