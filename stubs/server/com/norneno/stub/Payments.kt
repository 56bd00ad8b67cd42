// Part of the stand-in for the chain's backend (see StubServer.kt): the payment pages, a billing stand-in.
package com.norneno.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** A page answer (GET): its status, HTML and, for a redirect, where it leads. */
class StubPage(val status: Int, val html: String, val location: String? = null)

/**
 * The payment pages, a billing stand-in (no card is charged): `payments/?transaction_id=N`
 * redirects to `payments/success` when the transaction was marked paid (StubState.markPaid, a
 * test's own call) and to `payments/fail` otherwise. The 3DS mode: `payments/3ds?transaction_id=N`
 * redirects to `payments/3ds/check?transaction_id=N`, whose `<pre>` holds the result
 * {"Success", "Status"} the app's 3DS fields match.
 */
object Payments {

    fun page(state: StubState, path: String, query: Map<String, String>, baseUrl: String): StubPage {
        val id = query["transaction_id"]?.toIntOrNull()
        val order = id?.let { state.transactions[it] }
        return when (path) {
            "payments/success" -> html("Payment accepted")
            "payments/fail" -> html("Payment declined")
            "payments", "payments/3ds" -> when {
                order == null -> StubPage(404, "<html><body>Unknown transaction</body></html>")
                path == "payments/3ds" -> redirect(checkUrl(baseUrl, id))
                order.get("paid")?.asBoolean == true -> redirect("${baseUrl}payments/success?transaction_id=$id")
                else -> redirect("${baseUrl}payments/fail?transaction_id=$id")
            }
            "payments/3ds/check" -> when {
                order == null -> StubPage(404, "<html><body>Unknown transaction</body></html>")
                order.get("paid")?.asBoolean == true -> html("<pre>{\"Success\":true,\"Status\":\"AUTHORIZED\"}</pre>")
                else -> html("<pre>{\"Success\":false,\"Status\":\"AUTH_FAIL\"}</pre>")
            }
            else -> StubPage(404, "<html><body>Not found</body></html>")
        }
    }

    /** The D3S object of `order_create` for a Google Pay order: the 3DS urls and the result fields. */
    fun d3s(baseUrl: String, transactionId: Int) = JsonObject().apply {
        add("urls", JsonObject().apply {
            addProperty("action", "${baseUrl}payments/3ds?transaction_id=$transactionId")
            addProperty("check", checkUrl(baseUrl, transactionId))
        })
        add("fields", JsonObject().apply {
            add("success", JsonArray().apply { add(field(true, "AUTHORIZED")) })
            add("fail", JsonArray().apply { add(field(false, "AUTH_FAIL")) })
        })
    }

    private fun checkUrl(baseUrl: String, transactionId: Int) = "${baseUrl}payments/3ds/check?transaction_id=$transactionId"

    private fun field(success: Boolean, status: String) = JsonObject().apply {
        addProperty("success", success)
        addProperty("status", status)
    }

    private fun html(body: String) = StubPage(200, "<html><body>$body</body></html>")

    private fun redirect(location: String) = StubPage(302, "<html><body>Redirecting</body></html>", location)
}
