package com.norneno.data.settings

/**
 * The input mask of phone fields, from the saved country's phone rules.
 */
object PhoneMaskProvider {

    /**
     * The mask with the prefix (e.g. `+7 ([000]) [000]-[00]-[00]`). Without [force] it is given
     * only when the region's settings turn phone masks on.
     */
    fun getPhoneMask(force: Boolean): String? =
            if (isMaskUsed(force)) AppDateSettings.savedCountry?.phoneRule?.fullMask else null

    internal fun isMaskUsed(force: Boolean): Boolean =
            force || AppSettings.getRegionalSettings()?.info?.phoneMask == true
}
