/*
 * Address categories, each tied to a drawable icon and a string resource for its label.
 * SerializedName maps each constant to a lowercase JSON value.
 */
package com.norneno.data.dto.address

import com.NorneNo.TolyattiShinsei.R
import com.google.gson.annotations.SerializedName

/**
 * iconRes holds a drawable resource id.
 */
enum class AddressType(val iconRes: Int) {

    /**
     * Gson uses "home", while valueOf and toString use "HOME".
     */
    @SerializedName("home")
    HOME(R.drawable.ic_house),

    @SerializedName("work")
    WORK(R.drawable.ic_case),

    @SerializedName("parents")
    PARENTS(R.drawable.ic_family),

    @SerializedName("children")
    CHILDREN(R.drawable.ic_footprint),

    @SerializedName("friends")
    FRIENDS(R.drawable.ic_party),

    @SerializedName("country_house")
    COUNTRY_HOUSE(R.drawable.ic_house_tree),

    @SerializedName("hotel")
    HOTEL(R.drawable.ic_hotel),

    @SerializedName("other")
    OTHER(R.drawable.ic_mappin);

    /**
     * The when has no else, so a new constant will not compile until it gets a label here.
     */
    fun getDescriptionInt(): Int =
            when (this) {
                HOME -> R.string.address_type_home
                WORK -> R.string.address_type_work
                PARENTS -> R.string.address_type_parents
                CHILDREN -> R.string.address_type_kids
                FRIENDS -> R.string.address_type_friends
                COUNTRY_HOUSE -> R.string.address_type_country_house
                HOTEL -> R.string.address_type_hotel
                OTHER -> R.string.address_type_other
            }
}
