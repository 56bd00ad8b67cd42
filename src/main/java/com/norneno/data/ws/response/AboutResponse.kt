package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.about.About

/** The answer of `about`: the chain's description and social networks. */
class AboutResponse(
    @SerializedName("about")
    val about: About?
)
