/*
 * A city's district as Gson reads it from the server's JSON; its work_time goes through
 * WorkTimeWeekSerializer, and AppDateSettings stores the chosen district and takes its delivery
 * terms from it.
 */
package com.norneno.data.dto.locations

import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.delivery.WorkTime
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class District(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("work_time")
    val workTime: WorkTime?,
    @SerializedName("delivery")
    val deliveryInfo: DeliveryInfo
) : Serializable
