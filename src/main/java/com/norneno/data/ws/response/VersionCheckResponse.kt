package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName

/** The answer of `check_version`: whether the installed version is too old, and the latest one. */
class VersionCheckResponse(
    @SerializedName("is_outdated")
    val isVersionOutdated: Boolean,
    @SerializedName("latest_version")
    val latestVersion: String?
)
