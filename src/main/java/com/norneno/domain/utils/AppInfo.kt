package com.norneno.domain.utils

import android.content.Context
import android.provider.Settings
import com.norneno.domain.Globals
import java.util.UUID

/**
 * Facts about this installation. Uses Globals.instance, since Globals asks for the device id
 * before Bootstrap is set up.
 */
object AppInfo {

    private const val PREFS_NAME = "app_info"
    private const val KEY_DEVICE_ID = "device_id"

    /** ANDROID_ID, or where the device has none a random id kept for this installation. */
    fun getDeviceId(): String {
        val app = Globals.instance
        Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)
                ?.takeIf { it.isNotEmpty() }
                ?.let { return it }
        val prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(KEY_DEVICE_ID, null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_DEVICE_ID, it).apply() }
    }

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
