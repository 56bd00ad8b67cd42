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
        "locations" to { request -> Locations.answer(state, request) }
    )

    private var server: HttpServer? = null

    /** Starts on [port] of the loopback address; 0 picks a free port. */
    fun start(port: Int = 0): StubServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange -> exchange.use { respond(it, answer(it)) } }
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
