/*
 * Shows three support values as rows of a TitleListView: the zone from the date settings, the
 * point chain id from the app resources and the stored session token. Each row is a SettingsItem
 * built by row with TEXT input. A missing value is replaced by the developer_settings_none text,
 * so every row shows something.
 */
package com.norneno.presentation.feature.developerSettings

import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.domain.di.component.AppComponent
import com.norneno.extensions.bindView
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.settings.item.SettingsItem

/**
 * What support asks for: the zone of the chosen country, the chain's point id and the session token.
 */
class DeveloperSettingsActivity : BaseActivity() {

    private val toolbar: Toolbar by bindView(R.id.developer_settings_toolbar)
    private val listView: TitleListView by bindView(R.id.developer_settings_list)

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_developer_settings)
        setToolbar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_developer_settings)
        // A null title is passed, so the list shows only the three rows.
        listView.setTitleAndItems(null, listOf(
            row(TextDataModelName.DEVELOPER_SETTINGS_ZONE, R.string.developer_settings_zone, AppDateSettings.getZone()),
            row(TextDataModelName.DEVELOPER_SETTINGS_POINT_ID, R.string.developer_settings_point_id, resources.getInteger(R.integer.point_chain_id).toString()),
            row(TextDataModelName.DEVELOPER_SETTINGS_SESSION, R.string.developer_settings_session, AuthHolder.getToken())
        ))
    }

    /**
     * The point id row can never hit the fallback because it always has a value; only a null zone
     * or token gets the developer_settings_none text.
     */
    private fun row(name: TextDataModelName, title: Int, value: String?) =
        SettingsItem(name, 0, getString(title), value ?: getString(R.string.developer_settings_none), InputType.TEXT)
}
