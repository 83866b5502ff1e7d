package com.velrevik.core.network

import com.velrevik.core.model.MfaOptions
import com.velrevik.core.model.Session
import com.velrevik.core.model.SignInStep
import com.velrevik.core.model.User
import com.velrevik.core.network.dto.PhoneCountryDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** Sign-in, second factors and sign-up of the account service. */
class AuthApi(private val client: HttpClient) {

    /**
     * All fields are optional: a two-factor reply carries only mfa, and a completed one carries
     * user and token.
     */
    @Serializable
    private class LoginReply(val token: String? = null, val user: User? = null, val mfa: MfaOptions? = null)

    /**
     * The body is always sent as JSON. The response is returned for the caller to decode.
     */
    private suspend fun post(path: String, body: JsonObject) =
        client.post(path) { contentType(ContentType.Application.Json); setBody(body) }

    /** Logs in; without [code] an account with second factors answers with its options. */
    suspend fun login(email: String, password: String, code: String?, mfaMethod: String? = null): SignInStep {
        // Null code and mfaMethod are sent as JSON null, not left out.
        val reply = post("auth/login", buildJsonObject {
            put("email", email); put("password", password); put("code", code); put("mfaMethod", mfaMethod)
        }).body<LoginReply>()
        // mfa is checked first, so a token in the same reply is ignored.
        reply.mfa?.let { return SignInStep.TwoFactor(it) }
        // A reply with no mfa that also lacks user or token throws NullPointerException here.
        return SignInStep.Done(Session(reply.user!!, reply.token!!))
    }

    /** Sends a sign-in code to the account's recovery email at [index]. */
    suspend fun sendEmailCode(email: String, password: String, index: Int) {
        post("auth/mfa/email", buildJsonObject { put("email", email); put("password", password); put("index", index) })
    }

    /** Sends a sign-in code to the account's phone on WhatsApp. */
    suspend fun sendPhoneCode(email: String, password: String) {
        post("auth/mfa/phone", buildJsonObject { put("email", email); put("password", password) })
    }

    /**
     * The reply is decoded directly as a Session.
     */
    suspend fun signInWithGoogleIdToken(idToken: String, nonce: String): Session =
        post("auth/oauth/google/native", buildJsonObject { put("idToken", idToken); put("nonce", nonce) }).body()

    /** Exchanges the one-time code of an OAuth redirect, proving the PKCE challenge with [verifier]. */
    suspend fun exchangeOAuthCode(code: String, verifier: String): Session =
        post("auth/oauth/exchange", buildJsonObject { put("code", code); put("verifier", verifier) }).body()

    /**
     * The reply body is never read. Success means only that no exception was thrown.
     */
    suspend fun register(
        email: String,
        password: String,
        firstName: String,
        lastName: String?,
        phoneVerificationToken: String?,
    ) {
        post("auth/register", buildJsonObject {
            put("email", email); put("password", password); put("firstName", firstName)
            // A missing last name or verification token is sent as JSON null.
            put("lastName", lastName); put("phoneVerificationToken", phoneVerificationToken)
        })
    }
}

/** Phone verification of sign-up. */
class SignupPhoneApi(private val client: HttpClient) {

    @Serializable
    class Requirements(val phoneRequired: Boolean)

    suspend fun requirements(): Requirements = client.get("auth/signup/requirements").body()

    suspend fun countries(): List<PhoneCountryDto> = client.get("auth/signup/countries").body()

    /** Sends a WhatsApp code to [phone]; returns where it went. */
    suspend fun sendCode(phone: String, country: String?): String =
        send("auth/signup/phone/send", phone, country, null)["sentTo"]!!.jsonPrimitive.content

    /** Checks the code sent to [phone]; returns the phone verification token. */
    suspend fun verifyCode(phone: String, country: String?, code: String): String =
        send("auth/signup/phone/verify", phone, country, code)["token"]!!.jsonPrimitive.content

    /**
     * A reply without "sentTo" or "token" makes the callers' !! throw NullPointerException.
     */
    private suspend fun send(path: String, phone: String, country: String?, code: String?): JsonObject =
        client.post(path) {
            contentType(ContentType.Application.Json)
            // A null country or code is sent as JSON null.
            setBody(buildJsonObject { put("phone", phone); put("country", country); put("code", code) })
        }.body()
}
