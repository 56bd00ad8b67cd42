// Part of the stand-in for the chain's backend (see StubServer.kt): the food images.
package com.norneno.stub

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * The food images: `GET /images/food_<id>.png` answers a small solid PNG coloured after the id, and
 * [withUrls] gives each food of a menu answer without images the URLs of its image on this server.
 */
object Images {

    fun withUrls(answer: StubAnswer, baseUrl: String): StubAnswer {
        answer.json.asJsonObject.getAsJsonArray("categories")?.forEach { addUrls(it.asJsonObject, baseUrl) }
        return answer
    }

    private fun addUrls(category: JsonObject, baseUrl: String) {
        category.getAsJsonArray("foods")?.forEach { element ->
            val food = element.asJsonObject
            val images = food.getAsJsonObject("images") ?: JsonObject().also { food.add("images", it) }
            val url = "${baseUrl}images/food_${food.get("id").asInt}.png"
            listOf("portrait", "landscape", "original").forEach { key ->
                if (images.get(key)?.isJsonNull != false) images.addProperty(key, url)
            }
        }
        category.getAsJsonArray("subCategories")?.forEach { addUrls(it.asJsonObject, baseUrl) }
    }

    fun serve(exchange: HttpExchange) {
        val id = exchange.requestURI.path.substringAfterLast('_').substringBefore('.').toIntOrNull()
        if (id == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val image = BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(Color.HSBtoRGB((id % 360) / 360f, 0.5f, 0.9f))
            fillRect(0, 0, image.width, image.height)
            dispose()
        }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        println("stub: GET ${exchange.requestURI} -> 200")
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
