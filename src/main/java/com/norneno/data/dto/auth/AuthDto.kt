/*
 * Nullable, mutable auth form values that all default to null; Java-Serializable so one object can
 * carry them together.
 */
package com.norneno.data.dto.auth

import java.io.Serializable

data class AuthDto(
    var name: String? = null,
    var birthday: String? = null,
    var phone: String? = null,
    var captcha: String? = null,
    var code: String? = null,
    var referralCode: String? = null
) : Serializable
