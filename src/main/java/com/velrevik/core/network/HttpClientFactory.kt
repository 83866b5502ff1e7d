package com.velrevik.core.network

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/** A call the account service refused: [status] is the HTTP status, the message the service's own. */
class ApiException(val status: Int, message: String?) : Exception(message)

/** Builds the Ktor clients for the account service's APIs. */
object HttpClientFactory {

    /**
     * JVM system property naming an origin (such as `http://127.0.0.1:8080`) that replaces the
     * origin of every API URL, pointing the app at that service.
     */
    const val ORIGIN_PROPERTY = "velrevik.api.origin"

    /**
     * Unknown keys are skipped, so extra service fields do not break decoding into the smaller
     * local classes.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Read in defaultRequest on every request, so a new value also reaches clients built earlier.
     */
    @Volatile
    private var userAgent: String? = null

    /** The user agent sent on every request from now on. */
    fun setDeviceUserAgent(ua: String) {
        userAgent = ua
    }

    /** [url] with its origin replaced by the one of [ORIGIN_PROPERTY], when that is set. */
    fun apiUrl(url: String): String {
        val origin = System.getProperty(ORIGIN_PROPERTY)?.trimEnd('/') ?: return url
        val hostAndPath = url.substringAfter("://")
        // A URL with no path keeps only the origin.
        return origin + hostAndPath.removePrefix(hostAndPath.substringBefore('/'))
    }

    /** A JSON client for [baseUrl]; [token] gives the bearer token of each request, or null. */
    fun create(baseUrl: String, token: () -> String?): HttpClient = HttpClient(OkHttp) {
        install(ContentNegotiation) { json(json) }
        defaultRequest {
            // The trailing slash keeps relative paths under the base: ".../api" plus "account"
            // resolves to ".../api/account", not "/account".
            url(apiUrl(baseUrl).trimEnd('/') + "/")
            userAgent?.let { header(HttpHeaders.UserAgent, it) }
            // The token is fetched per request, not once per client.
            token()?.let { bearerAuth(it) }
        }
        HttpResponseValidator {
            validateResponse { response ->
                if (!response.status.isSuccess()) {
                    // A body that is not a JSON object, or has no "message", leaves the message
                    // null. The exception is thrown regardless.
                    val message = runCatching {
                        json.parseToJsonElement(response.bodyAsText()) as JsonObject
                    }.getOrNull()?.get("message")?.jsonPrimitive?.content
                    throw ApiException(response.status.value, message)
                }
            }
        }
    }
}
