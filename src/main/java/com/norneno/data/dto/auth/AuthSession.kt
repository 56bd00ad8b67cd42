/*
 * Gson-mapped auth reply: the status string signals that an SMS code was sent, and the session id
 * signals success.
 */
package com.norneno.data.dto.auth

import com.google.gson.annotations.SerializedName

private const val STATUS_CODE_SEND = "sms_code_send"

data class AuthSession(
    @SerializedName("status") val status: String?,
    @SerializedName("session_id") val sessionId: String?
){
    /**
     * Exact, case-sensitive match, so a null status gives false.
     */
    fun isSmsSend() = status == STATUS_CODE_SEND

    /**
     * An empty session id counts as failure, the same as a missing one.
     */
    fun isSuccess() = !sessionId.isNullOrEmpty()
}
