/*
 * Builds the settings screen in code as a TitleListView holding a theme item and, when the New
 * Year feature is enabled, a checkbox for it. A click on the list opens a dialog of theme names;
 * picking a different theme stores its id, resets cached theme colours and notifies theme-change
 * callbacks. Toggling the checkbox updates snowfall on the host activity and saves the flag.
 */
package com.norneno.presentation.feature.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.storage.CallbackRegistry
import com.norneno.data.settings.AppSettings
import com.norneno.data.settings.ThemeSettings
import com.norneno.domain.di.component.AppComponent
import com.norneno.extensions.resolveStringAttr
import com.norneno.utils.ResourceUtils
import com.norneno.presentation.base.dialog.ListDialog
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.newYear.NewYearFeature
import com.norneno.presentation.feature.settings.item.SettingsItem
import com.norneno.presentation.utils.ThemeColors

class SettingsFragment : BaseFragment() {

    /**
     * The inflater and container are unused; the content view is built entirely in code.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createContentView()
    }

    override fun getTitleResId(context: Context) = R.string.side_menu_settings_title

    private fun createContentView(): View {
        val view = TitleListView(context)
        val settingsItems = buildSettingsItems()

        view.setTitleAndItems(null, settingsItems)

        // Order matters: the dialog maps index 0 to LightTheme and any other index to DarkTheme,
        // so picking the second name (index 1) selects DarkTheme.
        val themeNames = listOf(getString(R.string.theme_light), getString(R.string.theme_dark))
        view.clickListener = {
            ListDialog(requireContext(), themeNames, getString(R.string.settings_chose_theme))
                .apply {
                    setItemClickListener {
                        val themeId = if (it == 0) R.style.LightTheme else R.style.DarkTheme

                        // Only a different theme than the current one needs a restart
                        if (themeId != ThemeSettings.getThemeId()) {
                            // The id is saved before the notification, so callbacks reading
                            // ThemeSettings.getThemeId() see the new theme.
                            ThemeSettings.setThemeId(themeId)
                            ThemeColors.resetColorCache()
                            CallbackRegistry.notifyThemeChanged()
                        }
                    }
                }.show()
        }
        // The first argument is ignored, since the New Year item is the only checkbox built; the
        // activity is updated before the setting is saved.
        view.checkListener = { _, checked ->
            baseActivity().updateSnowfall(checked)
            AppSettings.setNewYearEnabled(checked)
        }

        return view
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    private fun buildSettingsItems(): MutableList<TitleListItem> {
        val res = mutableListOf<TitleListItem>()

        res.add(
            SettingsItem(
                TextDataModelName.SETTINGS_THEME,
                R.drawable.ic_theme,
                ResourceUtils.getString(TextDataModelName.SETTINGS_THEME.hintResId),
                context.resolveStringAttr(R.attr.themeName)
            )
        )

        // When the feature is off the list holds only the theme item.
        if (NewYearFeature.isEnabled()) {
            res.add(
                SettingsItem(
                    TextDataModelName.SETTINGS_NEW_YEAR,
                    R.drawable.ic_snowflake,
                    ResourceUtils.getString(TextDataModelName.SETTINGS_NEW_YEAR.hintResId),
                    ResourceUtils.getString(R.string.general_enable),
                    InputType.CHECKBOX,
                    AppSettings.isNewYearEnabled()
                )
            )
        }

        return res
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun create(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
