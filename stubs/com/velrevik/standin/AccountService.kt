/*
 * STAND-IN for Velrevik's account service, which can't be had here (a sign-in service is not
 * rebuilt). It serves, on a loopback port of this machine, every endpoint that the app's API code
 * calls, keeping accounts and all they hold in memory and computing each answer from the request:
 * password checks, TOTP for authenticator codes, one-time backup codes, random email and WhatsApp
 * codes (kept in [outbox], which tests read), the PKCE check of the OAuth code exchange, linked
 * providers, blocked senders, families and signed-in sessions. It also plays each provider's
 * consent page: the OAuth start URL answers with the redirect to `velrevik://oauth`, signing in
 * as the identity that [browserIdentity] says the browser holds at that provider.
 *
 * Start it with [AccountService.start] and point the app at [AccountService.origin] through the
 * JVM system property `velrevik.api.origin`.
 */
package com.velrevik.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** A message the service sent: a code [to] an email address or a WhatsApp number. */
data class Sent(val to: String, val code: String)

class Blocked(val id: String, val senderEmail: String)

class DeviceSession(val token: String, val device: String, var lastActiveAt: Long)

class Account(
    val id: String,
    val email: String,
    var password: String,
    var firstName: String,
    var lastName: String = "",
) {
    var plan = "basic"
    /** Whether sign-in asks for a second step. */
    var twoStep = false
    var totpSecret: String? = null
    val backupCodes = mutableSetOf<String>()
    val recoveryEmails = mutableListOf<String>()
    /** The WhatsApp number of sign-in codes, digits with a leading +. */
    var phone: String? = null
    /** Digits only, without the +. */
    var recoveryPhone: String? = null
    var recoveryPhoneVerified = false
    var avatar: ByteArray? = null
    /** Provider id → the identity at that provider. */
    val links = mutableMapOf<String, String>()
    val blocked = mutableListOf<Blocked>()
    val sessions = mutableListOf<DeviceSession>()
    val displayName get() = "$firstName $lastName".trim()
}

class Family(val id: String, val owner: Account) {
    val members = mutableListOf<Account>()
    /** Invite id → invited email. */
    val invites = mutableMapOf<String, String>()
}

class Country(val iso: String, val dial: String, val flag: String, val name: String)

private class Reply(val status: Int, val body: ByteArray, val type: String = "application/json", val location: String? = null)

private class Failure(val status: Int, message: String) : Exception(message)

class AccountService private constructor(private val server: HttpServer) : AutoCloseable {

    val origin = "http://127.0.0.1:${server.address.port}"
    val accounts = ConcurrentHashMap<String, Account>()
    val outbox = CopyOnWriteArrayList<Sent>()
    val families = mutableListOf<Family>()
    /** Provider id → the identity the browser is signed in with there. */
    val browserIdentity = ConcurrentHashMap<String, String>()
    /** Whether sign-up asks for a verified phone. */
    @Volatile var phoneRequired = true
    /** What client-config answers for native Google sign-in. */
    @Volatile var nativeGoogleSignIn = true

    private val tokens = ConcurrentHashMap<String, Account>()
    private val emailCodes = ConcurrentHashMap<String, String>()
    private val phoneCodes = ConcurrentHashMap<String, String>()
    /** Number digits → code, for sign-up and for recovery phones. */
    private val numberCodes = ConcurrentHashMap<String, String>()
    private val phoneTokens = ConcurrentHashMap<String, String>()
    /** OAuth code → (PKCE challenge, account). */
    private val oauthCodes = ConcurrentHashMap<String, Pair<String, Account>>()
    private val linkTickets = ConcurrentHashMap<String, Account>()
    private val random = SecureRandom()
    private val json = Json { ignoreUnknownKeys = true }

    val countries = listOf(
        Country("SE", "46", "🇸🇪", "Sweden"), Country("GB", "44", "🇬🇧", "United Kingdom"),
        Country("US", "1", "🇺🇸", "United States"), Country("DE", "49", "🇩🇪", "Germany"),
        Country("FR", "33", "🇫🇷", "France"), Country("UA", "380", "🇺🇦", "Ukraine"),
        Country("NG", "234", "🇳🇬", "Nigeria"), Country("IN", "91", "🇮🇳", "India"),
    )

    init {
        server.createContext("/") { exchange -> respond(exchange) }
        server.start()
    }

    override fun close() = server.stop(0)

    fun add(account: Account): Account = account.also { accounts[it.email] = it }

    /** The last code sent [to] an address or number. */
    fun lastCodeTo(to: String): String = outbox.last { it.to == to }.code

    /** The family the account owns or belongs to. */
    fun familyOf(a: Account): Family? = families.firstOrNull { it.owner == a || a in it.members }

    // ---- dispatch ----

    private fun respond(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.rawPath.removePrefix("/api/").trimEnd('/')
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val raw = ex.requestBody.readBytes()
            route(ex, ex.requestMethod, path.split('/'), query, raw)
        } catch (f: Failure) {
            Reply(f.status, message(f.message!!))
        } catch (e: Exception) {
            Reply(400, message(e.message ?: "Bad request"))
        }
        reply.location?.let { ex.responseHeaders.add("Location", it) }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun route(ex: HttpExchange, method: String, p: List<String>, q: Map<String, String>, raw: ByteArray): Reply {
        val body by lazy { if (raw.isEmpty()) JsonObject(emptyMap()) else json.parseToJsonElement(raw.decodeToString()).jsonObject }
        val me by lazy { caller(ex) }
        return when ("$method ${p.joinToString("/")}") {
            "POST auth/login" -> login(body, ex)
            "POST auth/mfa/email" -> sendEmailCode(body)
            "POST auth/mfa/phone" -> sendPhoneCode(body)
            "POST auth/register" -> register(body)
            "GET auth/signup/requirements" -> ok(buildJsonObject { put("phoneRequired", phoneRequired) })
            "GET auth/signup/countries" -> ok(buildJsonArray {
                countries.forEach { add(buildJsonObject { put("iso", it.iso); put("dial", it.dial); put("flag", it.flag) }) }
            })
            "POST auth/signup/phone/send" -> ok(buildJsonObject { put("sentTo", sendNumberCode(body.str("phone")!!, body.str("country"))) })
            "POST auth/signup/phone/verify" -> verifySignupPhone(body)
            "GET auth/oauth/client-config" -> ok(buildJsonObject { put("nativeGoogleSignIn", nativeGoogleSignIn.toString()) })
            "POST auth/oauth/google/native" -> googleNative(body, ex)
            "POST auth/oauth/exchange" -> exchange(body, ex)
            "GET account" -> ok(accountJson(me))
            "GET account/avatar" -> me.avatar?.let { Reply(200, it, "image/jpeg") } ?: fail(404, "No photo.")
            "PUT account/avatar" -> uploadAvatar(me, raw)
            "POST account/name" -> rename(me, body)
            "PATCH account/recovery" -> updateRecovery(me, body)
            "GET account/connections" -> ok(buildJsonArray {
                me.links.forEach { (provider, identity) -> add(buildJsonObject { put("provider", provider); put("accountId", identity) }) }
            })
            "GET account/blocked" -> ok(buildJsonArray {
                me.blocked.forEach { add(buildJsonObject { put("id", it.id); put("sender_email", it.senderEmail) }) }
            })
            "GET account/family" -> ok(familyJson(me))
            "GET account/phone/countries" -> ok(buildJsonArray {
                countries.forEach { add(buildJsonObject { put("iso", it.iso); put("dial", it.dial); put("flag", it.flag); put("name", it.name) }) }
            })
            "POST account/phone/send" -> { sendNumberCode(body.str("number")!!, body.str("country")); ok(JsonObject(emptyMap())) }
            "POST account/phone/verify" -> verifyRecoveryPhone(me, body)
            "GET account/mfa" -> ok(mfaOptions(me))
            "GET account/sessions" -> ok(buildJsonArray {
                val token = bearer(ex)
                me.sessions.forEach { s ->
                    add(buildJsonObject { put("device", s.device); put("lastActiveAt", s.lastActiveAt); put("current", s.token == token) })
                }
            })
            else -> routeWithIds(ex, method, p, q, body)
        }
    }

    private fun routeWithIds(ex: HttpExchange, method: String, p: List<String>, q: Map<String, String>, body: JsonObject): Reply {
        val me by lazy { caller(ex) }
        return when {
            method == "GET" && p.size == 4 && p[0] == "auth" && p[1] == "oauth" && p[3] == "start" -> consent(p[2], q)
            method == "DELETE" && p.size == 3 && p[0] == "account" && p[1] == "connections" ->
                if (me.links.remove(p[2]) != null) ok(JsonObject(emptyMap())) else fail(404, "That provider isn't linked.")
            method == "POST" && p.size == 4 && p[0] == "account" && p[1] == "connections" && p[3] == "ticket" -> {
                val ticket = randomToken()
                linkTickets[ticket] = me
                ok(buildJsonObject { put("ticket", ticket) })
            }
            method == "DELETE" && p.size == 3 && p[0] == "account" && p[1] == "blocked" ->
                if (me.blocked.removeIf { it.id == p[2] }) ok(JsonObject(emptyMap())) else fail(404, "That sender isn't blocked.")
            method == "POST" && p.size == 3 && p[0] == "account" && p[1] == "family" -> familyAction(me, p[2], body)
            method == "DELETE" && p.size == 3 && p[0] == "account" && p[1] == "phone" && p[2] == "recovery" -> {
                if (me.recoveryPhone == null) fail(404, "No recovery phone.")
                me.recoveryPhone = null
                me.recoveryPhoneVerified = false
                ok(JsonObject(emptyMap()))
            }
            else -> fail(404, "No such endpoint: $method ${p.joinToString("/")}")
        }
    }

    // ---- sign-in ----

    private fun login(body: JsonObject, ex: HttpExchange): Reply {
        val a = checkPassword(body)
        val code = body.str("code")
        if (a.twoStep) {
            if (code == null) return ok(buildJsonObject { put("mfa", mfaOptions(a)) })
            val good = when (body.str("mfaMethod")) {
                null -> a.totpSecret?.let { secret -> (-1..1).any { totp(secret, System.currentTimeMillis() / 1000 + it * 30) == code } } == true
                "email" -> emailCodes.remove(a.email, code)
                "phone" -> phoneCodes.remove(a.email, code)
                "backup_code" -> a.backupCodes.remove(code)
                else -> false
            }
            if (!good) fail(401, "That code didn't work. Try again.")
        }
        return ok(sessionJson(a, ex))
    }

    private fun checkPassword(body: JsonObject): Account {
        val a = accounts[body.str("email")!!.trim().lowercase()]
        if (a == null || a.password != body.str("password")) fail(401, "Wrong email or password.")
        return a!!
    }

    private fun sendEmailCode(body: JsonObject): Reply {
        val a = checkPassword(body)
        val to = a.recoveryEmails.getOrNull(body["index"]?.jsonPrimitive?.intOrNull ?: -1) ?: fail(400, "No such recovery email.")
        emailCodes[a.email] = newCode().also { outbox += Sent(to, it) }
        return ok(JsonObject(emptyMap()))
    }

    private fun sendPhoneCode(body: JsonObject): Reply {
        val a = checkPassword(body)
        val to = a.phone ?: fail(400, "No phone on this account.")
        phoneCodes[a.email] = newCode().also { outbox += Sent(to, it) }
        return ok(JsonObject(emptyMap()))
    }

    private fun sessionJson(a: Account, ex: HttpExchange): JsonObject {
        val token = randomToken()
        tokens[token] = a
        a.sessions += DeviceSession(token, ex.requestHeaders.getFirst("User-Agent") ?: "Unknown", System.currentTimeMillis())
        return buildJsonObject { put("token", token); put("user", userJson(a)) }
    }

    private fun googleNative(body: JsonObject, ex: HttpExchange): Reply {
        val identity = body.str("idToken")!!
        val a = accounts.values.firstOrNull { it.links["google"] == identity } ?: fail(404, "No account is linked to this Google account.")
        return ok(sessionJson(a, ex))
    }

    /** The provider's consent page: answers with the redirect back to the app. */
    private fun consent(provider: String, q: Map<String, String>): Reply {
        fun back(vararg params: Pair<String, String>) = Reply(302, ByteArray(0), "text/plain",
            "velrevik://oauth?" + params.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") })
        val identity = browserIdentity[provider]
        if (q["intent"] == "link") {
            val a = q["ticket"]?.let { linkTickets.remove(it) } ?: return back("error" to "link_expired", "provider" to provider, "intent" to "link")
            if (identity == null) return back("error" to "cancelled", "provider" to provider, "intent" to "link")
            if (accounts.values.any { it != a && it.links[provider] == identity }) {
                return back("error" to "already_linked", "provider" to provider, "intent" to "link")
            }
            a.links[provider] = identity
            return back("linked" to provider, "intent" to "link")
        }
        if (provider !in setOf("google", "twitter", "discord")) return back("error" to "not_configured")
        val challenge = q["app_challenge"] ?: return back("error" to "invalid_request")
        if (identity == null) return back("error" to "cancelled")
        val a = accounts.values.firstOrNull { it.links[provider] == identity } ?: return back("error" to "no_link")
        val code = randomToken()
        oauthCodes[code] = challenge to a
        return back("code" to code)
    }

    private fun exchange(body: JsonObject, ex: HttpExchange): Reply {
        val (challenge, a) = oauthCodes.remove(body.str("code")) ?: fail(400, "This sign-in code isn't valid.")
        val digest = MessageDigest.getInstance("SHA-256").digest(body.str("verifier")!!.toByteArray())
        if (Base64.getUrlEncoder().withoutPadding().encodeToString(digest) != challenge) fail(400, "The PKCE check failed.")
        return ok(sessionJson(a, ex))
    }

    // ---- sign-up ----

    private fun sendNumberCode(number: String, country: String?): String {
        val digits = normalize(number, country)
        numberCodes[digits] = newCode().also { outbox += Sent("+$digits", it) }
        return "+$digits"
    }

    private fun normalize(number: String, country: String?): String {
        val digits = number.filter(Char::isDigit)
        val full = if (number.trim().startsWith("+")) digits
        else countries.firstOrNull { it.iso == country }?.let { it.dial + digits.trimStart('0') } ?: fail(400, "Pick a country.")
        if (full.length < 8) fail(400, "Enter a valid phone number.")
        return full
    }

    private fun checkNumberCode(body: JsonObject, number: String): String {
        val digits = normalize(number, body.str("country"))
        if (!numberCodes.remove(digits, body.str("code"))) fail(400, "That code didn't work. Try again.")
        return digits
    }

    private fun verifySignupPhone(body: JsonObject): Reply {
        val digits = checkNumberCode(body, body.str("phone")!!)
        val token = randomToken()
        phoneTokens[token] = digits
        return ok(buildJsonObject { put("token", token) })
    }

    private fun register(body: JsonObject): Reply {
        val email = body.str("email")!!.lowercase()
        if (accounts.containsKey(email)) fail(409, "That address is taken.")
        if (body.str("password")!!.length < 8) fail(400, "Use at least 8 characters for your password.")
        val phone = body.str("phoneVerificationToken")?.let { phoneTokens.remove(it) ?: fail(400, "Verify your phone again.") }
        if (phoneRequired && phone == null) fail(400, "A verified phone is required.")
        add(Account("u-" + randomToken().take(8), email, body.str("password")!!, body.str("firstName")!!, body.str("lastName").orEmpty()))
            .phone = phone?.let { "+$it" }
        return Reply(201, message("Created"))
    }

    // ---- account ----

    private fun caller(ex: HttpExchange): Account = tokens[bearer(ex)] ?: fail(401, "Sign in again.")

    private fun bearer(ex: HttpExchange) = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")

    private fun accountJson(a: Account) = buildJsonObject {
        put("user", userJson(a))
        put("storage", buildJsonObject {
            put("plan", a.plan); put("phone", a.phone)
            put("recoveryEmails", JsonArray(a.recoveryEmails.map(::JsonPrimitive)))
            put("recoveryPhone", a.recoveryPhone); put("recoveryPhoneVerified", a.recoveryPhoneVerified)
        })
    }

    private fun userJson(a: Account) = buildJsonObject { put("email", a.email); put("displayName", a.displayName) }

    private fun uploadAvatar(a: Account, raw: ByteArray): Reply {
        if (raw.size < 3 || raw[0] != 0xFF.toByte() || raw[1] != 0xD8.toByte()) fail(415, "The photo must be a JPEG.")
        a.avatar = raw
        return ok(JsonObject(emptyMap()))
    }

    private fun rename(a: Account, body: JsonObject): Reply {
        a.firstName = body.str("firstName")?.takeIf { it.isNotBlank() } ?: fail(400, "Enter a first name.")
        a.lastName = body.str("lastName").orEmpty()
        return ok(userJson(a))
    }

    private fun updateRecovery(a: Account, body: JsonObject): Reply {
        body["recoveryEmails"]?.jsonArray?.map { it.jsonPrimitive.content }?.let { list ->
            if (list.any { !it.contains('@') }) fail(400, "Enter a valid email address.")
            a.recoveryEmails.clear(); a.recoveryEmails += list
        }
        body.str("recoveryEmail")?.let { if (it !in a.recoveryEmails) a.recoveryEmails += it }
        body.str("phone")?.let { a.phone = it.ifBlank { null } }
        return ok(accountJson(a))
    }

    private fun verifyRecoveryPhone(a: Account, body: JsonObject): Reply {
        a.recoveryPhone = checkNumberCode(body, body.str("number")!!)
        a.recoveryPhoneVerified = true
        return ok(accountJson(a))
    }

    private fun mfaOptions(a: Account) = if (!a.twoStep) JsonObject(emptyMap()) else buildJsonObject {
        put("hasApp", a.totpSecret != null)
        put("recoveryEmails", JsonArray(a.recoveryEmails.map { JsonPrimitive(it.take(1) + "•••@" + it.substringAfter('@')) }))
        put("hasPhone", a.phone != null)
        put("phoneHint", a.phone?.let { "••• " + it.takeLast(2) })
        put("hasBackupCodes", a.backupCodes.isNotEmpty())
    }

    // ---- family ----

    private fun familyJson(a: Account) = buildJsonObject {
        put("myInvites", buildJsonArray {
            families.forEach { f ->
                f.invites.filterValues { it == a.email }.keys.forEach { id ->
                    add(buildJsonObject { put("id", id); put("owner_name", f.owner.displayName); put("owner_email", f.owner.email) })
                }
            }
        })
        put("family", familyOf(a)?.let { f ->
            buildJsonObject {
                put("isOwner", f.owner == a)
                put("owner", buildJsonObject { put("name", f.owner.displayName); put("email", f.owner.email) })
                put("members", JsonArray(f.members.map { m ->
                    buildJsonObject { put("name", m.displayName); put("email", m.email); put("user_id", m.id) }
                }))
                put("invites", JsonArray(f.invites.values.map { buildJsonObject { put("email", it) } }))
            }
        } ?: JsonNull)
        put("eligible", a.plan != "basic" && familyOf(a) == null)
    }

    private fun familyAction(a: Account, action: String, body: JsonObject): Reply {
        val mine = familyOf(a)
        val owned = mine?.takeIf { it.owner == a }
        when (action) {
            "create" -> {
                if (a.plan == "basic" || mine != null) fail(403, "You can't start a family.")
                families += Family("f-" + randomToken().take(8), a)
            }
            "invite" -> {
                val email = body.str("email")?.lowercase()?.takeIf { it.contains('@') } ?: fail(400, "Enter an email address.")
                (owned ?: fail(403, "Only the owner can invite."))
                    .invites["i-" + randomToken().take(8)] = email
            }
            "respond" -> {
                val id = body.str("inviteId")
                val family = families.firstOrNull { it.invites[id] == a.email } ?: fail(404, "No such invite.")
                family.invites.remove(id)
                if (body["accept"]?.jsonPrimitive?.booleanOrNull == true) {
                    if (mine != null) fail(409, "You're already in a family.")
                    family.members += a
                }
            }
            "remove" -> {
                val f = owned ?: fail(403, "Only the owner can remove members.")
                if (!f.members.removeIf { it.id == body.str("userId") }) fail(404, "No such member.")
            }
            "disband" -> families.remove(owned ?: fail(403, "Only the owner can disband the family."))
            "leave" -> if (mine == null || owned != null || !mine.members.remove(a)) fail(403, "You can't leave this family.")
            else -> fail(404, "No such action.")
        }
        return ok(familyJson(a))
    }

    // ---- helpers ----

    private fun ok(e: JsonElement) = Reply(200, e.toString().toByteArray())

    private fun message(text: String) = buildJsonObject { put("message", text) }.toString().toByteArray()

    private fun fail(status: Int, text: String): Nothing = throw Failure(status, text)

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun newCode() = (random.nextInt(900_000) + 100_000).toString()

    private fun randomToken(): String = ByteArray(24).also(random::nextBytes).let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

    companion object {
        /** Starts the service on a free loopback port, with the seed accounts. */
        fun start(): AccountService =
            AccountService(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)).apply { seed() }

        /** The six-digit TOTP (RFC 6238: HMAC-SHA1, 30 s steps) of a Base32 [secret] at [epochSeconds]. */
        fun totp(secret: String, epochSeconds: Long): String {
            val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
            var bits = 0; var value = 0
            val key = buildList {
                secret.uppercase().filter { it in alphabet }.forEach { c ->
                    value = (value shl 5) or alphabet.indexOf(c); bits += 5
                    if (bits >= 8) { add((value shr (bits - 8) and 0xFF).toByte()); bits -= 8 }
                }
            }.toByteArray()
            val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key, "HmacSHA1")) }
            val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(epochSeconds / 30).array())
            val offset = hash.last().toInt() and 0x0F
            val number = ByteBuffer.wrap(hash, offset, 4).int and 0x7FFFFFFF
            return (number % 1_000_000).toString().padStart(6, '0')
        }
    }

    private fun seed() {
        add(Account("u-ada", "ada@mail.example", "analytical-engine", "Ada", "Lovelace")).apply {
            plan = "premium"
            recoveryEmails += "ada.backup@example.org"
            recoveryPhone = "46701112233"
            recoveryPhoneVerified = true
            links["google"] = "google-ada"
            blocked += Blocked("b-1", "offers@junk.example")
            blocked += Blocked("b-2", "lottery@junk.example")
        }
        add(Account("u-grace", "grace@mail.example", "compiler-1952", "Grace", "Hopper")).apply {
            twoStep = true
            totpSecret = "JBSWY3DPEHPK3PXP"
            backupCodes += listOf("11112222", "33334444")
            recoveryEmails += "grace.recovery@example.org"
            phone = "+46705550123"
        }
        add(Account("u-alan", "alan@mail.example", "turing-machine", "Alan", "Turing"))
        browserIdentity["google"] = "google-ada"
        browserIdentity["twitter"] = "x-nobody"
        browserIdentity["discord"] = "discord-nobody"
    }
}
