/*
 * Sets up the process: it publishes itself as the static instance, initializes crash reporting and
 * ErrorLogger, installs error handlers, builds the Dagger component and injects its own fields.
 * Then it runs Bootstrap, checks for app or database version changes, resets the setup and splash
 * flags, and may start a statistics update. Firebase and Analytics come next, and last an activity
 * tracker that requests a locations update when the app returns to the foreground. The injected
 * fields are read by checkVersionChange, updateDataIfNeeded and the tracker, so injection must
 * happen before any of them runs.
 */
package com.norneno.domain

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.multidex.MultiDex
import android.support.v7.app.AppCompatDelegate
import com.NorneNo.TolyattiShinsei.R
import com.crashlytics.android.Crashlytics
import com.norneno.common.Bootstrap
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.settings.AppSettings
import com.norneno.data.ws.services.UpdateDataService
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.di.component.DaggerAppComponent
import com.norneno.domain.di.module.AppModule
import com.norneno.app.analytics.Analytics
import com.norneno.domain.managers.ChangeVersionManager
import com.norneno.domain.logging.ErrorLogger
import com.norneno.domain.utils.AppInfo
import com.google.firebase.FirebaseApp
import io.fabric.sdk.android.Fabric
import io.reactivex.plugins.RxJavaPlugins
import javax.inject.Inject

/**
 * Application class
 */
class Globals : Application() {

    /**
     * Built lazily on the first getAppComponent call and reused afterwards.
     */
    private var appComponent: AppComponent? = null

    @Inject
    lateinit var changeVersionManager: ChangeVersionManager

    @Inject
    lateinit var updateDataService: UpdateDataService

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs before onCreate so that classes in secondary dex files can be loaded during
        // startup.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        // Assigned first so that code called later in onCreate can already use Globals.instance.
        instance = this

        initPlaceholder()
        initCrashReporting()
        // RxJava errors that reach the global handler are only printed instead of ending the
        // process.
        RxJavaPlugins.setErrorHandler { it.printStackTrace() }
        // The CrashHandler records whichever handler is the default just before this line and
        // forwards non-whitelisted exceptions to it.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))

        // Must come before checkVersionChange and updateDataIfNeeded, which read the lateinit
        // fields this injection sets.
        getAppComponent().inject(this)

        Bootstrap.getInstance()
                .init(this)

        checkVersionChange()

        AppSettings.setNeedsSetup(true)
        AppSettings.setSplashShown(false)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        updateDataIfNeeded()

        FirebaseApp.initializeApp(this)

        Analytics.start(this)
        registerActivityLifecycleCallbacks(ActivityTracker())
    }

    private fun initCrashReporting() {
        val builder = Fabric.Builder(this)
                .kits(Crashlytics())
        // The package name picks which crash-reporting identifier is used.
        if (packageName != "com.norneno.test.demo") {
            builder.appIdentifier("APP_IDENTIFIER_PLACEHOLDER")
        } else {
            builder.appIdentifier("DEMO_APP_IDENTIFIER_PLACEHOLDER")
        }

        Fabric.with(builder.build())

        ErrorLogger.init(resources.getString(R.string.app_name), resources.getString(R.string.point_zone))
        ErrorLogger.setUserId(AppInfo.getDeviceId())
    }

    private fun initPlaceholder() {
    }

    /**
     * The first call builds the component with a new Cart passed to AppModule; later calls return
     * the cached component.
     */
    fun getAppComponent(): AppComponent = appComponent ?: DaggerAppComponent.builder()
            .appModule(AppModule(this, Cart()))
            .build()
            .also { appComponent = it }

    // 16 - текущая версия БД
    private fun checkVersionChange() = changeVersionManager.run {
        init(this@Globals)

        val origVersion: Int = AppInfo.getVersionCode(this@Globals)
        val savedVersion = AppSettings.getSavedVersionCode()
        val savedDbVersion = AppSettings.getSavedDbVersion()
        // Either change triggers migration: app version 40 saved and 41 installed, or the same app
        // version with database version 15 saved.
        if (origVersion != savedVersion || 16 != savedDbVersion) {
            AppSettings.setMigrationPending(true)
            // The second argument is true only when the saved database version differs from 16.
            onVersionChanged(savedVersion, !(16 == savedDbVersion))
            // Both values are saved only after onVersionChanged returns, so the next launch with
            // the same versions skips this block.
            AppSettings.setSavedVersionCode(origVersion)
            AppSettings.setSavedDbVersion(16)
        }
    }

    private fun updateDataIfNeeded() {
        // An update count of zero means no statistics update is requested at startup.
        if (AppDateSettings.getUpdateCount() != 0) {
            updateDataService.requestStatisticsUpdate()
        }
    }

    inner class ActivityTracker : ActivityLifecycleCallbacks {
        /**
         * Number of started activities minus stopped ones; zero means no activity of the app is
         * visible.
         */
        private var activityCount: Int = 0

        override fun onActivityCreated(activity: Activity?, savedInstance: Bundle?) {}

        override fun onActivityStarted(activity: Activity?) {
            // On rotation the new activity starts before the old one stops, so the count goes 1 to
            // 2 to 1 and no refresh happens. After returning from the home screen it is 0, and a
            // locations update is requested if the setting allows.
            if (activityCount == 0) {
                if (AppDateSettings.isUpdateOnStart()) {
                    updateDataService.requestLocationsUpdate()
                }
            }
            activityCount++
        }

        override fun onActivityResumed(activity: Activity?) {}

        override fun onActivityPaused(activity: Activity?) {}

        override fun onActivityStopped(activity: Activity?) {
            activityCount--
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

        override fun onActivityDestroyed(activity: Activity?) {}
    }

    companion object {
        /**
         * Set in onCreate; reading it before then throws because it is lateinit.
         */
        lateinit var instance: Globals
            private set
    }
}
