package com.norneno.data.storage

import com.norneno.data.dto.Client
import com.norneno.data.settings.AppSettings.prefs
import com.norneno.data.settings.AppSettings.readJson
import com.norneno.data.settings.AppSettings.writeJson

/**
 * The signed-in client: the server's token and client record, and when an SMS code was last sent.
 */
object AuthHolder {

    private const val KEY_TOKEN = "auth_token"
    private const val KEY_CLIENT = "auth_client"
    private const val KEY_LAST_SEND_CODE_TIME = "last_send_code_time"

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    fun setToken(token: String?) = prefs.edit().putString(KEY_TOKEN, token).apply()

    /** Null once the token is gone, even where the stored client was not cleared. */
    fun getClient(): Client? = if (isAuthorized()) readJson(KEY_CLIENT, Client::class.java) else null

    fun setClient(client: Client?) = writeJson(KEY_CLIENT, client)

    fun isAuthorized(): Boolean = getToken() != null

    fun clearAuth() {
        setToken(null)
        setClient(null)
    }

    var lastSendCodeTime: Long
        get() = prefs.getLong(KEY_LAST_SEND_CODE_TIME, 0L)
        set(value) = prefs.edit().putLong(KEY_LAST_SEND_CODE_TIME, value).apply()
}
