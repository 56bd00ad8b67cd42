/*
 * Renders the chat block of the regional settings as its name followed by one text row per field,
 * built each time the view is created. Rows whose value is a network URL open it as a link, and
 * rows whose value matches the phone pattern call it. Without regional settings or a chat, the
 * layout stays as it was inflated.
 */
package com.norneno.presentation.feature.chat

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.settings.AppSettings
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.utils.ExternalNavigator

/**
 * The chat of the regional settings: its name, then one row per field; a link or a phone number
 * opens through [ExternalNavigator].
 */
class ChatFragment : BaseFragment() {

    override fun inject(appComponent: AppComponent) {}

    override fun getTitleResId(context: Context): Int = R.string.title_chat

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val chat = AppSettings.getRegionalSettings()?.chat ?: return
        view.findViewById<TextView>(R.id.chat_name).text = chat.name
        val group = view.findViewById<ViewGroup>(R.id.chat_fields)
        // Each field destructures into a name and a value; when fields is null only the chat name
        // is filled in.
        chat.fields?.forEach { (name, value) ->
            val row = layoutInflater.inflate(R.layout.item_chat_field, group, false) as TextView
            row.text = "$name: $value"
            // The checks run in order, so a network URL never gets the call action; a value that
            // matches neither check stays as plain text with no click listener.
            when {
                URLUtil.isNetworkUrl(value) -> row.setOnClickListener { ExternalNavigator.openLink(view.context, value) }
                Patterns.PHONE.matcher(value).matches() -> row.setOnClickListener { ExternalNavigator.callNumber(view.context, value) }
            }
            group.addView(row)
        }
    }
}
