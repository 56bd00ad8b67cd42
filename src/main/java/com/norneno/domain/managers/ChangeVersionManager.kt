package com.norneno.domain.managers

import android.content.Context
import com.norneno.data.settings.AppSettings
import com.norneno.data.storage.AuthHolder

/**
 * Brings the stored data in line with a new version of the app.
 */
class ChangeVersionManager {

    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context
    }

    /**
     * A new DB version means that the server data the old version stored may no longer fit the
     * app's models: the regional and theme settings, the client's record and the cached files are
     * dropped and loaded again. The token and the chosen location are kept. A new version code
     * alone changes nothing.
     */
    fun onVersionChanged(oldVersionCode: Int, dbChanged: Boolean) {
        if (dbChanged) {
            AppSettings.setRegionalSettings(null)
            AppSettings.setThemeSettings(null)
            AuthHolder.setClient(null)
            context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        }
        AppSettings.setMigrationPending(false)
    }
}
