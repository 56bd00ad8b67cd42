// Stand-in for Crashlytics, a crash-reporting service that cannot be had here: a kit that reports
// nothing.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
