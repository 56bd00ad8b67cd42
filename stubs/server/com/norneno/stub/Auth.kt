// Part of the stand-in for the chain's backend (see StubServer.kt): sign-in by phone and SMS code.
package com.norneno.stub

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.util.UUID
import kotlin.random.Random

/**
 * Sign-in by phone and SMS code, a sign-in service the stub stands in for plainly:
 * `send_code` takes the captcha the form let through (3 characters or more), makes a 6-digit code
 * and writes it to the log instead of sending an SMS; `check_code` signs in only with the last code
 * issued to that phone. A new phone becomes a new client with the sign-up's name and birthday, a
 * referral code of its own and, as the regional settings switch on, the registration bonus and the
 * referral bonuses (the invited one to the new client, the inviter's to the owner of the code).
 */
object Auth {

    fun sendCode(state: StubState, request: StubRequest): StubAnswer {
        val body = request.body
        val phone = body.text("phone") ?: return StubAnswer.error(422, "Enter the phone number")
        if ((body.text("captcha")?.length ?: 0) < 3) return StubAnswer.error(422, "The captcha is wrong")
        val referral = body.text("referral_code")?.takeIf { it.isNotEmpty() }
        if (referral != null && state.clients.values.none { it.text("referral_code") == referral }) {
            return StubAnswer.error(422, "Unknown referral code")
        }
        val code = String.format("%06d", Random.nextInt(1_000_000))
        state.smsCodes[phone] = code
        state.signUps[phone] = body.deepCopy()
        println("stub: SMS code for $phone: $code")
        return StubAnswer.ok(JsonObject().apply {
            addProperty("status", "sms_code_send")
            add("session_id", JsonNull.INSTANCE)
        })
    }

    fun checkCode(state: StubState, request: StubRequest): StubAnswer {
        val phone = request.body.text("phone") ?: return StubAnswer.error(422, "Enter the phone number")
        val issued = state.smsCodes[phone] ?: return StubAnswer.error(422, "Request a code first")
        if (request.body.text("code") != issued) return StubAnswer.error(422, "The code is wrong")
        state.smsCodes.remove(phone)
        val signUp = state.signUps.remove(phone) ?: JsonObject()
        val id = state.clients.entries.firstOrNull { it.value.text("phone") == phone }?.key ?: register(state, phone, signUp)
        val token = UUID.randomUUID().toString()
        state.sessions[token] = id
        return StubAnswer.ok(JsonObject().apply {
            addProperty("status", "success")
            addProperty("session_id", token)
        })
    }

    private fun register(state: StubState, phone: String, signUp: JsonObject): Int {
        val id = (state.clients.keys.maxOrNull() ?: 0) + 1
        state.clients[id] = JsonObject().apply {
            addProperty("id", id.toString())
            addProperty("phone", phone)
            addProperty("name", signUp.text("name"))
            addProperty("date_of_birth", signUp.text("date_of_birth"))
            addProperty("referral_code", referralCode(id))
            addProperty("balance", 0.0)
        }
        val bonuses = state.seed.getAsJsonObject("menu").getAsJsonObject("regional_settings").getAsJsonObject("bonuses")
        if (bonuses?.get("enable")?.asBoolean != true) return id
        val accrual = bonuses.getAsJsonObject("rules").getAsJsonObject("accrual")
        accrual.get("registration")?.asDouble?.takeIf { it > 0 }?.let { state.creditBonus(id, it, "registration", "Registration bonus") }
        val inviter = signUp.text("referral_code")?.let { code -> state.clients.entries.firstOrNull { it.key != id && it.value.text("referral_code") == code }?.key }
        if (inviter != null && bonuses.get("referral")?.asBoolean == true) {
            val referral = accrual.getAsJsonObject("referral")
            referral.get("invited")?.asDouble?.takeIf { it > 0 }?.let { state.creditBonus(id, it, "referral_code", "Bonus for the referral code") }
            referral.get("inviter")?.asDouble?.takeIf { it > 0 }?.let { state.creditBonus(inviter, it, "invitation", "Bonus for an invited friend") }
        }
        return id
    }

    /** Four letters and four digits, as the app's code mask reads it. */
    private fun referralCode(id: Int): String = "FRND" + String.format("%04d", id % 10000)

    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
}
