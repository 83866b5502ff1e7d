package com.velrevik.hub.signin

import android.content.Context
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.velrevik.core.network.HttpClientFactory
import io.ktor.client.call.body
import io.ktor.client.request.get
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Native Google sign-in via Credential Manager. The accounts service decides whether it is
 * enabled: [serverAllows] is checked first, and anything that stops the flow is reported as
 * [Outcome.Unavailable].
 */
object GoogleNativeSignIn {

    private const val TAG = "NativeGoogle"

    sealed interface Outcome {
        /** A Google ID token together with the nonce it was requested with. */
        data class Token(val idToken: String, val nonce: String) : Outcome

        /** The flow genuinely isn't usable here (no client id, server-disabled, or failed). */
        data class Unavailable(val reason: String) : Outcome

        /** The user cancelled or rejected the Google sheet. Not an error. */
        data object Cancelled : Outcome
    }

    /** Asks the service whether native Google sign-in is enabled. Best-effort: false on any failure. */
    private suspend fun serverAllows(): Boolean = runCatching {
        val http = HttpClientFactory.create("https://accounts.signin-service.example/api") { null }
        // The client is closed whether get and body succeed or throw; runCatching turns a failure
        // into false.
        val config = try { http.get("auth/oauth/client-config").body<JsonObject>() } finally { http.close() }
        // Only the exact string "true" enables the flow; a missing key, null or any other value
        // counts as disabled.
        config["nativeGoogleSignIn"]?.jsonPrimitive?.content == "true"
    }.getOrDefault(false)

    suspend fun request(context: Context): Outcome {
        val webClientId = "YOUR_GOOGLE_WEB_CLIENT_ID"
        if (webClientId.isBlank()) return Outcome.Unavailable("no client id")
        // Checked only after the client id so a blank id never costs a network call.
        if (!serverAllows()) return Outcome.Unavailable("not enabled server-side")
        return try {
            // The nonce is returned with the token so the server side can match it against the
            // nonce claim inside the ID token; UUID without dashes gives 32 hex characters.
            val nonce = UUID.randomUUID().toString().replace("-", "")
            val option = GetSignInWithGoogleOption.Builder(webClientId).setNonce(nonce).build()
            val req = GetCredentialRequest.Builder().addCredentialOption(option).build()
            val result = CredentialManager.create(context).getCredential(context, req)
            val cred = result.credential
            // Any other credential type, or a custom one of a different type, is treated as
            // unavailable.
            if (cred is CustomCredential &&
                cred.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
            ) {
                Outcome.Token(GoogleIdTokenCredential.createFrom(cred.data).idToken, nonce)
            } else {
                Log.w(TAG, "unexpected credential type: ${cred.type}")
                Outcome.Unavailable("unexpected credential type")
            }
        } catch (e: GetCredentialCancellationException) {
            Log.i(TAG, "cancelled or rejected: ${e.type} ${e.message}")
            Outcome.Cancelled
        } catch (e: Throwable) {
            Log.w(TAG, "native sign-in unavailable: ${e::class.simpleName}: ${e.message}", e)
            // The reason is the exception's simple class name, falling back to "unavailable" for
            // anonymous classes where it is null.
            Outcome.Unavailable(e::class.simpleName ?: "unavailable")
        }
    }
}
