/*
 * Base for the app's activities. In onCreate it injects dependencies through the subclass's
 * inject, applies the saved theme and status bar colour before super.onCreate, and finishes at
 * once when AppState asks for it. Each onStop stops the injected controller. Activity launches
 * with no matching handler are logged and shown as a toast instead of propagating. It also offers
 * finish-with-result helpers, toolbar setup, duplicate-free fragment adding and a snowfall overlay
 * that is refreshed on every start.
 */
package com.norneno.presentation.base.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ContextUtils
import com.norneno.data.settings.AppSettings
import com.norneno.data.settings.ThemeSettings
import com.norneno.domain.Globals
import com.norneno.domain.controller.CommandExecutor
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.helpers.AppState
import com.norneno.domain.logging.ErrorLogger
import javax.inject.Inject

abstract class BaseActivity : AppCompatActivity() {

    @Inject
    lateinit var norneNoController: CommandExecutor
    private var snowfallView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs first so the lateinit norneNoController is set before any other use, including
        // onStop.
        inject((application as Globals).getAppComponent())
        // The theme is set before super.onCreate so that every view inflated afterwards, including
        // the subclass's layout, uses it.
        setTheme(ThemeSettings.getThemeId())
        applyStatusBarColor()
        super.onCreate(savedInstanceState)
        // finish() only schedules closing, so the subclass's onCreate still runs to its end after
        // this returns.
        if (AppState.shouldFinish()){
            finish()
        }
    }

    private fun applyStatusBarColor() {
        // Window.statusBarColor exists only from API 21, so older devices keep the theme's default
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.statusBarColor = ContextUtils.getColorFromAttr(this, R.attr.colorStatusBar)
        }
    }

    override fun onStart() {
        super.onStart()
        updateSnowfall()
    }

    public override fun onStop() {
        // The controller is stopped on every stop of any activity, not only when it is finishing.
        norneNoController.stop()
        super.onStop()
    }

    override fun startActivity(intent: Intent) {
        try {
            super.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.log(e)
            Toast.makeText(this, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
        }
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        try {
            super.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.log(e)
            Toast.makeText(this, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home/up button behaves exactly like the system back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Вызывает у AppCompatActivity метод setResult(RESULT_OK) и finish()
     */
    open fun finishWithResultOk() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Вызывает у AppCompatActivity метод setResult(RESULT_OK, Intent intent) и finish()
     * @param intent данные возвращаемого результата
     */
    open fun finishWithResult(intent: Intent) {
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Вызывает у AppCompatActivity метод setResult(14) и finish()
     */
    fun finishWithCode14() {
        // The caller receives 14 as resultCode in onActivityResult, with no data intent.
        setResult(14)
        finish()
    }

    /**
     * Вызывает у AppCompatActivity метод setResult(13) и finish()
     */
    fun finishWithCode13() {
        setResult(13)
        finish()
    }

    /**
     * Subclasses hand themselves to the component here; if norneNoController is not injected,
     * onStop fails with an uninitialized lateinit error.
     */
    protected abstract fun inject(appComponent: AppComponent)

    fun setToolbar(toolbar: Toolbar) = setSupportActionBar(toolbar)

    /**
     * Puts the fragment made by [creator] into [R.id.frame_layout] unless a fragment with [tag] already exists
     */
    protected fun addFragmentIfAbsent(tag: String, creator: () -> Fragment) {
        // Checking the tag keeps a fragment restored after recreation from being replaced, and
        // creator runs only when a new fragment is actually needed.
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            val fragment = creator()
            // replace removes whatever fragment currently sits in frame_layout; commit is applied
            // asynchronously rather than immediately.
            supportFragmentManager.beginTransaction().replace(R.id.frame_layout, fragment, tag).commit()
        }
    }

    /**
     * A null show falls back to the New Year setting; true or false forces the overlay on or off
     * regardless of it.
     */
    fun updateSnowfall(show: Boolean? = null) {
        // Before the content view exists there is nothing to attach to, so the call does nothing.
        val content = findViewById<ViewGroup?>(android.R.id.content) ?: return
        val needShow = show ?: AppSettings.isNewYearEnabled()
        when {
            // snowfallView doubles as the "already shown" flag, so repeated onStart calls never
            // add a second overlay.
            needShow && snowfallView == null -> {
                snowfallView = LayoutInflater
                        .from(this)
                        .inflate(R.layout.custom_snowfall, null, false)

                // Added as the last child of the content view, the overlay is drawn above the
                // activity's own views.
                content.addView(snowfallView)
            }
            // When needShow is true and the overlay already exists, neither branch runs and
            // nothing changes.
            !needShow -> {
                snowfallView?.let {
                    content.removeView(it)
                    snowfallView = null
                }
            }
        }
    }

}
