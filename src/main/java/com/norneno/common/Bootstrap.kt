package com.norneno.common

import android.app.Application

/** Holds the Application for the app-wide objects (settings, resources). */
class Bootstrap {

    lateinit var application: Application

    fun init(app: Application) {
        application = app
    }

    companion object {
        private val instance = Bootstrap()

        @JvmStatic
        fun getInstance(): Bootstrap = instance
    }
}
