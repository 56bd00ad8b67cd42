package com.norneno.domain.helpers

import com.norneno.data.settings.AppSettings

/**
 * The state of the app as a whole, as the activities see it.
 */
object AppState {

    /**
     * True while the data of an older version is being migrated (Globals sets the flag before
     * ChangeVersionManager.onVersionChanged, which clears it when done): no screen may run on it.
     */
    fun shouldFinish(): Boolean = AppSettings.isMigrationPending()
}
