/*
 * Stand-in for the restaurant chain's backend, which cannot be had: a small working replacement
 * on the JDK's com.sun.net.httpserver, serving the app's JSON API on localhost only. It answers
 * from the seed data file (stubs/server/seed.json) and from what the app sent (StubState), in
 * the wire protocol of com.norneno.domain.command.BaseCommand: POST /<command> with a JSON body,
 * 200 with the answer, or another status with {"code", "description"}; 401 for an unknown session.
 * Tests start it in-process on a free port; `main(port)` runs it for the start command.
 */
package com.norneno.stub

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/** One request as a route sees it: its JSON body and the headers the app's client adds. */
class StubRequest(val body: JsonObject, val token: String?, val zone: String?, val deviceId: String?)

/** A route's answer: the status and the JSON sent back. */
class StubAnswer(val status: Int, val json: JsonElement) {
    companion object {
        fun ok(json: JsonElement) = StubAnswer(200, json)
        fun error(status: Int, description: String) = StubAnswer(status, JsonObject().apply {
            addProperty("code", status)
            addProperty("description", description)
        })
    }
}

class StubServer(seedFile: File = File(DEFAULT_SEED)) {

    val state = StubState(JsonParser.parseString(seedFile.readText()).asJsonObject)

    /** One route per command, named after it; later endpoints are added here. */
    private val routes: Map<String, (StubRequest) -> StubAnswer> = mapOf(
        "orders" to { request -> Orders.answer(state, request) },
        "order_create" to { request -> OrderCreate.create(state, request, url) },
        "locations" to { request -> Locations.answer(state, request) },
        "food_items" to { _ -> Images.withUrls(MainScreen.foodItems(state), url) },
        "settings" to { _ -> MainScreen.settings(state) },
        "check_version" to { request -> MainScreen.checkVersion(state, request) },
        "about" to { _ -> MainScreen.about(state) },
        "client_info" to { request -> Profile.clientInfo(state, request) },
        "update_profile" to { request -> Profile.updateProfile(state, request) },
        "logout" to { request -> Profile.logout(state, request) },
        "send_code" to { request -> Auth.sendCode(state, request) },
        "check_code" to { request -> Auth.checkCode(state, request) },
        "bonus_reports" to { request -> Bonuses.reports(state, request) },
        "address_list" to { request -> Addresses.list(state, request) },
        "address_action" to { request -> Addresses.action(state, request) },
        "statistics" to { request -> Statistics.answer(state, request) },
        "sales" to { _ -> Lists.sales(state) },
        "notifications" to { request -> Lists.notifications(state, request) },
        "feedbacks" to { request -> Reviews.feedbacks(state, request) },
        "order_feedbacks" to { request -> Reviews.orderFeedbacks(state, request) },
        "send_feedback" to { request -> Reviews.sendFeedback(state, request) }
    )

    private var server: HttpServer? = null

    /** Starts on [port] of the loopback address; 0 picks a free port. */
    fun start(port: Int = 0): StubServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange -> exchange.use { if (it.requestMethod == "GET") show(it) else respond(it, answer(it)) } }
        http.createContext("/images/") { exchange -> exchange.use { Images.serve(it) } }
        http.start()
        server = http
        return this
    }

    /** The address the app is pointed at (its server setting), ending in "/". */
    val url: String
        get() = "http://127.0.0.1:${server!!.address.port}/"

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange): StubAnswer {
        val name = exchange.requestURI.path.trim('/')
        val route = routes[name] ?: return StubAnswer.error(404, "Unknown command: $name")
        val text = exchange.requestBody.reader().readText()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val headers = exchange.requestHeaders
        val request = StubRequest(body, headers.getFirst("X-Token"), headers.getFirst("X-Zone"),
            headers.getFirst("X-Device-Id"))
        if (request.token != null && request.token !in state.sessions) {
            return StubAnswer.error(401, "Session not found")
        }
        return route(request)
    }

    /** GET serves the payment pages (Payments), the billing stand-in a web view opens. */
    private fun show(exchange: HttpExchange) {
        val query = exchange.requestURI.query.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=') }
        val page = Payments.page(state, exchange.requestURI.path.trim('/'), query, url)
        val bytes = page.html.toByteArray()
        println("stub: GET ${exchange.requestURI} -> ${page.status}")
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        page.location?.let { exchange.responseHeaders.add("Location", it) }
        exchange.sendResponseHeaders(page.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun respond(exchange: HttpExchange, answer: StubAnswer) {
        val bytes = gson.toJson(answer.json).toByteArray()
        println("stub: ${exchange.requestMethod} ${exchange.requestURI} -> ${answer.status}")
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(answer.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        /** Relative to the project directory, where Maven and the start command run. */
        const val DEFAULT_SEED = "stubs/server/seed.json"

        private val gson = Gson()

        @JvmStatic
        fun main(args: Array<String>) {
            val stub = StubServer().start(args.firstOrNull()?.toInt() ?: 8080)
            println("stub: serving ${stub.url}")
        }
    }
}
