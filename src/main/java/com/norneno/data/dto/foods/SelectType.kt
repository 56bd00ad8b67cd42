/*
 * Maps four JSON selection-rule strings onto enum constants through Gson serialized names.
 */
package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName

enum class SelectType {
  @SerializedName(value = "all_unlimited")
  ALL_UNLIMITED,

  @SerializedName(value = "all_one")
  ALL_ONE,

  @SerializedName(value = "one_unlimited")
  ONE_UNLIMITED,

  @SerializedName(value = "one_one")
  ONE_ONE
}
