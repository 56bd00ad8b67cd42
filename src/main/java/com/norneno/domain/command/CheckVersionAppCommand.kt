package com.norneno.domain.command

import android.content.Context
import javax.inject.Inject
import com.google.gson.annotations.SerializedName
import com.norneno.data.ws.response.VersionCheckResponse

/** Asks whether the installed version of the app (its version name) is still supported. */
class CheckVersionAppCommand @Inject constructor(context: Context?) :
    BaseCommand<VersionCheckResponse>(context, "check_version", VersionCheckResponse::class.java) {

    override fun body(): Any? = context?.let {
        Body(it.packageManager.getPackageInfo(it.packageName, 0).versionName)
    }

    private class Body(@SerializedName("version") val version: String?)
}
