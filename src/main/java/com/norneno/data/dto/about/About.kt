/*
 * Gson model for an about payload with nullable information text and a social networks object.
 */
package com.norneno.data.dto.about

import com.google.gson.annotations.SerializedName

data class About(
    @SerializedName("information") val information: String?,
    @SerializedName("social_networks") val socialNetwork: SocialNetwork?
)
