package com.elvelin.inventory.navidad.o7.services

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject

/**
 * Status code and body of an HTTP response (the error body for error statuses, "" when none).
 */
data class HttpResponse(val code: Int, val body: String)

/**
 * Blocking HTTP calls; callers run them on the IO dispatcher.
 */
interface NetworkingService {
    /** GETs [url]. Throws [IOException] on I/O failure. */
    @Throws(IOException::class)
    fun get(url: String): HttpResponse

    /** POSTs [json] to [url] as application/json. Throws [IOException] on I/O failure. */
    @Throws(IOException::class)
    fun postJson(url: String, json: String): HttpResponse
}

/** [NetworkingService] over [HttpURLConnection]. */
class NetworkingServiceImpl @Inject constructor() : NetworkingService {

    override fun get(url: String): HttpResponse = request(url, "GET", null)

    override fun postJson(url: String, json: String): HttpResponse = request(url, "POST", json)

    private fun request(url: String, method: String, json: String?): HttpResponse {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            if (json != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            return HttpResponse(code, body)
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        const val TIMEOUT_MS = 10_000
    }
}
