/*
 * Push notification kinds, implementing java.io.Serializable for Java serialization.
 */
package com.norneno.data.dto.push

import java.io.Serializable

enum class PushType : Serializable {
    PLAIN, ORDER, SALE, BONUSES_EXPIRE
}
