package com.velrevik.core.accountpanel

import android.content.Context
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** A login method linked to the account. */
@Serializable
data class OAuthConnection(val provider: String, val accountId: String? = null)

/** A sender the account blocked. */
@Serializable
data class BlockedSender(val id: String, val sender_email: String)

/**
 * Snake-case names such as owner_name (and sender_email above) are the JSON keys as sent. Renaming
 * a field breaks decoding.
 */
@Serializable
data class FamilyInvite(val id: String, val owner_name: String? = null, val owner_email: String? = null)

@Serializable
data class FamilyPerson(val name: String? = null, val email: String? = null)

@Serializable
data class FamilyMember(val name: String? = null, val email: String, val user_id: String)

@Serializable
data class FamilyPendingInvite(val email: String)

@Serializable
data class Family(
    val isOwner: Boolean,
    val owner: FamilyPerson? = null,
    val members: List<FamilyMember> = emptyList(),
    val invites: List<FamilyPendingInvite> = emptyList(),
)

/** Invites to the account, its family if it has one, and whether it may start one. */
@Serializable
data class FamilyOverview(
    val myInvites: List<FamilyInvite> = emptyList(),
    val family: Family? = null,
    val eligible: Boolean = false,
)

/** A country that a phone code can be sent to. */
@Serializable
data class PhoneCountry(val iso: String, val dial: String, val flag: String, val name: String)

/**
 * Any failure, network or refusal, gives an empty list, so callers cannot tell "none" from
 * "failed".
 */
suspend fun fetchConnections(ctx: Context, email: String): List<OAuthConnection> =
    runCatching { withPanelClient(ctx, email) { get("account/connections").body<List<OAuthConnection>>() } }
        .getOrDefault(emptyList())

/**
 * Unlike the fetches, failures propagate to the caller. The provider is encoded as one path
 * segment, so a slash cannot change the route.
 */
suspend fun disconnectProvider(ctx: Context, email: String, provider: String) {
    withPanelClient(ctx, email) { delete("account/connections/${provider.encodeURLPathPart()}") }
}

suspend fun fetchBlockedSenders(ctx: Context, email: String): List<BlockedSender> =
    runCatching { withPanelClient(ctx, email) { get("account/blocked").body<List<BlockedSender>>() } }
        .getOrDefault(emptyList())

/**
 * Throws on failure. The id is encoded as one path segment.
 */
suspend fun unblockSender(ctx: Context, email: String, id: String) {
    withPanelClient(ctx, email) { delete("account/blocked/${id.encodeURLPathPart()}") }
}

/**
 * On failure this returns no invites, no family and not eligible.
 */
suspend fun fetchFamily(ctx: Context, email: String): FamilyOverview =
    runCatching { withPanelClient(ctx, email) { get("account/family").body<FamilyOverview>() } }
        .getOrDefault(FamilyOverview())

/** Runs a family [action] (create, invite, respond, remove, disband, leave); true when it worked. */
suspend fun familyAction(ctx: Context, email: String, action: String, body: Map<String, JsonElement>): Boolean =
    runCatching { withPanelClient(ctx, email) { postJson("account/family/$action", JsonObject(body)) } }.isSuccess

/** The countries a phone code can go to, loaded once. */
object PhoneCountryCache {
    /**
     * Volatile so a list stored from one thread is seen by others. Two first calls at once may
     * both fetch, and the later list is kept.
     */
    @Volatile
    private var countries: List<PhoneCountry>? = null

    /**
     * Only a successful fetch is cached. A failure returns an empty list and the next call tries
     * again. The cache is shared by all accounts; email only picks the token.
     */
    suspend fun get(ctx: Context, email: String): List<PhoneCountry> = countries ?: runCatching {
        withPanelClient(ctx, email) { get("account/phone/countries").body<List<PhoneCountry>>() }
    }.getOrNull()?.also { countries = it }.orEmpty()
}

/** Removes the account's [kind] phone ("recovery"); true when it worked. */
suspend fun removePhone(ctx: Context, email: String, kind: String): Boolean =
    runCatching { withPanelClient(ctx, email) { delete("account/phone/$kind") } }.isSuccess

/** Sends a WhatsApp code to [number]; the error to show, or null when it went. */
suspend fun sendPhoneCode(ctx: Context, email: String, number: String, country: String?, kind: String): String? =
    phoneCall(ctx, email, "account/phone/send", number, country, null, kind, R.string.panel_code_send_failed)

/** Checks the [code] sent to [number] and sets it as the [kind] phone; the error to show, or null. */
suspend fun verifyPhoneCode(ctx: Context, email: String, number: String, country: String?, code: String, kind: String): String? =
    phoneCall(ctx, email, "account/phone/verify", number, country, code, kind, R.string.panel_code_wrong)

/**
 * Null means success. On failure the exception's own message is shown (the service's message for
 * an ApiException), else the fallback string.
 */
private suspend fun phoneCall(
    ctx: Context, email: String, path: String, number: String, country: String?, code: String?, kind: String, fallback: Int,
): String? = runCatching {
    withPanelClient(ctx, email) {
        // put with a null String writes JSON null, so country and code are sent as null rather
        // than left out.
        postJson(path, buildJsonObject { put("number", number); put("country", country); put("code", code); put("kind", kind) })
    }
}.exceptionOrNull()?.let { it.message ?: ctx.getString(fallback) }

/** Sets the account's recovery email and phone number; a null value stays as it is. True when it worked. */
suspend fun updateRecovery(ctx: Context, email: String, recoveryEmail: String?, phone: String?): Boolean = runCatching {
    withPanelClient(ctx, email) {
        patch("account/recovery") {
            contentType(ContentType.Application.Json)
            // Only non-null values are put, so a null leaves that field out and unchanged. With
            // both null the body is {}.
            setBody(buildJsonObject { recoveryEmail?.let { put("recoveryEmail", it) }; phone?.let { put("phone", it) } })
        }
    }
}.isSuccess

/** POSTs [body] as JSON to [path]. */
suspend fun io.ktor.client.HttpClient.postJson(path: String, body: JsonObject) =
    post(path) { contentType(ContentType.Application.Json); setBody(body) }
