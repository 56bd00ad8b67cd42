package com.norneno.domain.command

import android.content.Context
import com.norneno.data.dto.ServerErrorDto
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.data.ws.api.GsonProvider
import com.norneno.data.ws.api.client.HttpClientProvider
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.exception.ServerException
import com.norneno.domain.exception.SessionNotFountException
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

/**
 * A request to the server, run by CommandExecutor on its network pool.
 *
 * Wire protocol: every command is an HTTP POST to `<server address>/<path>`, the path named after
 * the command (`locations`, ...), with a JSON object of its parameters as the body (`{}` when it
 * has none). HttpClientProvider's client adds the headers `X-Token` (session token, once signed
 * in), `X-Zone` (zone of the chosen country) and `X-Device-Id`. The server answers 200 with the
 * response object as JSON, read by GsonProvider's Gson, or another status with an error body
 * `{"code": <int>, "description": <text>}` (ServerErrorDto). Status 401 means the session token is
 * unknown or expired. So: no connection -> NoInternetException; 401 -> the stored token is cleared
 * and SessionNotFountException; any other error body -> ServerException with its description.
 */
abstract class BaseCommand<T>(
    protected val context: Context?,
    private val path: String,
    private val responseType: Class<T>
) {

    /** The parameters sent as the JSON body; null sends `{}`. */
    protected open fun body(): Any? = null

    /**
     * Runs the request on the calling thread. [flag] is the one given to CommandExecutor.execute:
     * a command that keeps a cache may read it as "answer from the cache"; this one ignores it.
     */
    open fun execute(flag: Boolean): T {
        val json = body()?.let { GsonProvider.gson.toJson(it) } ?: "{}"
        val request = Request.Builder()
            .url(AppDateSettings.CurrencyProvider.getBaseUrl() + path)
            .post(RequestBody.create(JSON, json))
            .build()
        val (code, text) = try {
            HttpClientProvider.getHttpClientWithHeaders().newCall(request).execute().use {
                it.code() to it.body()?.string().orEmpty()
            }
        } catch (e: IOException) {
            throw NoInternetException(e)
        }
        if (code in 200..299) return GsonProvider.gson.fromJson(text, responseType)

        val error = GsonProvider.gson.fromJson(text, ServerErrorDto::class.java)
        if (code == 401) {
            AuthHolder.setToken(null)
            throw SessionNotFountException(error?.description)
        }
        throw ServerException(error?.code ?: code, error?.description)
    }

    private companion object {
        val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")
    }
}
