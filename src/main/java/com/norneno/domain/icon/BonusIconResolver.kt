package com.norneno.domain.icon

import android.support.annotation.DrawableRes
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.ActivityField
import com.norneno.data.dto.bonuses.BonusType

/** The icon of a bonus history row by the bonus type; bonuses for items follow the chain's field of activity. */
object BonusIconResolver {

    @DrawableRes
    fun resolveIcon(type: BonusType?, config: ActivityField?): Int = when (type) {
        BonusType.BIRTHDAY -> R.drawable.ic_birthday
        BonusType.ITEMS -> if (config == ActivityField.FLOWERS) R.drawable.ic_bonus_flowers else R.drawable.ic_bonus_items
        BonusType.FEEDBACK -> R.drawable.ic_positive_feedback
        BonusType.PROMO_CODE -> R.drawable.ic_discount
        BonusType.REGISTRATION -> R.drawable.ic_identification
        BonusType.INVITATION, BonusType.REFERRAL_CODE, BonusType.REFERRAL -> R.drawable.ic_handshake
        null -> R.drawable.ic_bonuses
    }
}
