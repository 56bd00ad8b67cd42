package com.norneno.data.settings

import android.content.Context
import android.content.SharedPreferences
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.ws.api.GsonProvider
import com.norneno.common.Bootstrap
import com.norneno.data.dto.ActivityField
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.bonuses.BonusesSettings
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.settings.ThemeSettings as ThemeSettingsDto

/**
 * App-wide settings, kept in SharedPreferences: the server address, version bookkeeping, the
 * user's switches, and the regional and theme settings from the server's answers (stored as JSON).
 */
object AppSettings {

    private const val PREFS_NAME = "app_settings"
    private const val DEFAULT_SERVER_URL = "http://127.0.0.1:8080/"

    private const val KEY_SERVER_URL = "server_url"
    private const val KEY_APP_NAME = "app_name"
    private const val KEY_LAST_VERSION_CHECK = "last_version_check"
    private const val KEY_NOTICE_PENDING = "notice_pending"
    private const val KEY_SPLASH_SHOWN = "splash_shown"
    private const val KEY_MIGRATION_PENDING = "migration_pending"
    private const val KEY_VERSION_CODE = "saved_version_code"
    private const val KEY_DB_VERSION = "saved_db_version"
    private const val KEY_NEW_YEAR = "new_year_enabled"
    private const val KEY_THEME_SETTINGS = "theme_settings"
    private const val KEY_REGIONAL_SETTINGS = "regional_settings"

    // The captcha is requested for the sign-in section.
    private const val CAPTCHA_SECTION = "auth"

    private val gson = GsonProvider.gson

    /** The settings file of all the settings objects. */
    internal val prefs: SharedPreferences
        get() = Bootstrap.getInstance().application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    internal fun <T> readJson(key: String, type: Class<T>): T? =
            prefs.getString(key, null)?.let { gson.fromJson(it, type) }

    internal fun writeJson(key: String, value: Any?) =
            prefs.edit().putString(key, value?.let { gson.toJson(it) }).apply()

    /** The app's server address, ending in "/". */
    var serverUrl: String
        get() = prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL) ?: DEFAULT_SERVER_URL
        set(value) = prefs.edit().putString(KEY_SERVER_URL, value).apply()

    var appName: String?
        get() = prefs.getString(KEY_APP_NAME, null)
                ?: Bootstrap.getInstance().application.getString(R.string.app_name)
        set(value) = prefs.edit().putString(KEY_APP_NAME, value).apply()

    var lastVersionCheck: Long
        get() = prefs.getLong(KEY_LAST_VERSION_CHECK, 0L)
        set(value) = prefs.edit().putLong(KEY_LAST_VERSION_CHECK, value).apply()

    var isNoticePending: Boolean
        get() = prefs.getBoolean(KEY_NOTICE_PENDING, false)
        set(value) = prefs.edit().putBoolean(KEY_NOTICE_PENDING, value).apply()

    /** Set at each start of the app: the regional notice is then shown once. */
    fun setNeedsSetup(value: Boolean) {
        isNoticePending = value
    }

    fun setSplashShown(value: Boolean) = prefs.edit().putBoolean(KEY_SPLASH_SHOWN, value).apply()

    fun setMigrationPending(value: Boolean) = prefs.edit().putBoolean(KEY_MIGRATION_PENDING, value).apply()

    fun isMigrationPending(): Boolean = prefs.getBoolean(KEY_MIGRATION_PENDING, false)

    fun getSavedVersionCode(): Int = prefs.getInt(KEY_VERSION_CODE, 0)

    fun setSavedVersionCode(value: Int) = prefs.edit().putInt(KEY_VERSION_CODE, value).apply()

    fun getSavedDbVersion(): Int = prefs.getInt(KEY_DB_VERSION, 0)

    fun setSavedDbVersion(value: Int) = prefs.edit().putInt(KEY_DB_VERSION, value).apply()

    /** The snowfall switch of the settings screen. */
    fun isNewYearEnabled(): Boolean = prefs.getBoolean(KEY_NEW_YEAR, false)

    fun setNewYearEnabled(value: Boolean) = prefs.edit().putBoolean(KEY_NEW_YEAR, value).apply()

    fun getThemeSettings(): ThemeSettingsDto? = readJson(KEY_THEME_SETTINGS, ThemeSettingsDto::class.java)

    fun setThemeSettings(value: ThemeSettingsDto?) = writeJson(KEY_THEME_SETTINGS, value)

    fun getRegionalSettings(): RegionalSettings? = readJson(KEY_REGIONAL_SETTINGS, RegionalSettings::class.java)

    fun setRegionalSettings(value: RegionalSettings?) = writeJson(KEY_REGIONAL_SETTINGS, value)

    /** The region's mode; PICKUP means the region or the chosen city has no delivery. */
    fun getPickupMode(): PickupMode? =
            AppDateSettings.savedCity?.mode?.takeIf { it == PickupMode.PICKUP } ?: getRegionalSettings()?.info?.mode

    val bonusesSettings: BonusesSettings?
        get() = getRegionalSettings()?.bonusesSettings

    fun isBonusesEnabled(): Boolean = bonusesSettings?.enable == true

    fun isReferralEnabled(): Boolean = bonusesSettings?.referralEnable == true

    /** The balance opens the bonus reports when the region shows them. */
    val isBalanceClickable: Boolean
        get() = bonusesSettings?.showReports == true

    /** Whether an order paid partly with bonuses still earns bonuses. */
    fun isBonusPaymentAllowed(): Boolean = bonusesSettings?.ruleSettings?.accrual?.withdraw == true

    fun getCaptchaSection(): String = CAPTCHA_SECTION

    /** The field of activity picks the icon set. */
    fun iconConfig(): ActivityField? = getThemeSettings()?.fieldOfActivity

    /** Values of the server's theme settings. */
    object AppConfigHolder {

        /** The main colour as hex without "#". */
        fun getMainColorHex(): String? = getThemeSettings()?.colorScheme?.mainColor?.removePrefix("#")

        /** The field of activity names the menu ("menu", "catalog", ...). */
        fun getMenuTitleType(): ActivityField? = getThemeSettings()?.fieldOfActivity

        /** The image shown when a picture is missing or fails to load. */
        fun fallbackUrl(): String? = getThemeSettings()?.defaultImage
    }
}
