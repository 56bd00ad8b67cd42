/*
 * Builds three launcher shortcuts for the menu, sales and order history screens and installs them
 * as the app's dynamic shortcuts, but only on Android 7.1 (API 25) and later. Each shortcut gets
 * the id "id" plus the enum name, a title, a bitmap icon, and an intent to LocationActivity that
 * carries the item name. Removal clears the dynamic list and disables shortcuts by the same ids,
 * so shortcutIds must list the same ids that createShortcut builds.
 */
package com.norneno.presentation.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.support.v4.content.ContextCompat

import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ContextUtils
import com.norneno.utils.ResourceUtils
import com.norneno.utils.TextUtils2
import com.norneno.data.settings.AppSettings
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.locations.activity.LocationActivity

/**
 * Хелпер для создания (удаления) ярлыков на иконке приложения.
 * Создание работает только начиная с 7.1
 */
object AppShortcuts {

    fun refreshShortcuts(context: Context) {
        // ShortcutManager exists only from API 25; @TargetApi only quiets lint, so this runtime
        // check keeps older devices from reaching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            addShortcuts(context)
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun addShortcuts(context: Context) {
        val list = ArrayList<ShortcutInfo>()
        // The first label comes from the configured menu title type, so a refresh picks up a
        // changed title.
        list.add(createShortcut(context,
                TextUtils2.getTitleResId(AppSettings.AppConfigHolder.getMenuTitleType()), R.drawable.side_menu,
                MenuTypeItem.MENU))
        list.add(createShortcut(context, R.string.title_sales, R.drawable.side_sale,
                MenuTypeItem.SALE))
        list.add(createShortcut(context, R.string.title_order_history, R.drawable.side_history,
                MenuTypeItem.ORDER_HISTORY))
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        // Setting the property replaces the whole dynamic list, so calling refresh again does not
        // add duplicates.
        shortcutManager.dynamicShortcuts = list
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun createShortcut(context: Context, titleResId: Int, iconResId: Int,
                               item: MenuTypeItem): ShortcutInfo {
        // For MenuTypeItem.SALE the id is "idSALE", which is the same string that shortcutIds
        // builds.
        return ShortcutInfo.Builder(context, "id" + item.name)
                .setShortLabel(ResourceUtils.getString(titleResId))
                .setIntent(createShortcutIntent(context, item))
                .setIcon(createShortcutIcon(context, iconResId))
                .build()
    }

    private fun createShortcutIntent(context: Context, item: MenuTypeItem): Intent {
        val intent = Intent(context, LocationActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        intent.putExtra("EXTRA_TYPE_ITEM", item.name)
        // This flag tells the activity that the launch came from a shortcut rather than the normal
        // launcher entry.
        intent.putExtra("EXTRA_IS_SHORT_CUT", true)
        return intent
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun createShortcutIcon(context: Context, iconResId: Int): Icon {
        // If the icon resource cannot be loaded, the app icon is used instead; the !! throws if
        // that is missing too.
        var drawable = ContextUtils.getDrawable(context, iconResId)
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, R.mipmap.ic_icon)!!
        }
        return Icon.createWithBitmap(ImageUtils.drawableToBitmap(drawable))
    }

    fun removeShortcuts(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            clearShortcuts(context)
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun clearShortcuts(context: Context) {
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        shortcutManager.removeAllDynamicShortcuts()
        // Removing the dynamic shortcuts does not affect shortcuts the user has pinned, so these
        // ids are also disabled to stop pinned copies from launching.
        shortcutManager.disableShortcuts(shortcutIds)
    }

    /**
     * A new list is built on each read; it has to match the id format in createShortcut.
     */
    private val shortcutIds: List<String>
        get() {
            val list = ArrayList<String>()
            list.add("id" + MenuTypeItem.MENU.name)
            list.add("id" + MenuTypeItem.SALE.name)
            list.add("id" + MenuTypeItem.ORDER_HISTORY.name)
            return list
        }
}
