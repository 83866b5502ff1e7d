package com.velrevik.hub.signin

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import androidx.browser.customtabs.CustomTabsIntent
import com.velrevik.core.network.HttpClientFactory
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * The PKCE handshake around an OAuth sign-in in a Custom Tab.
 *
 * The app holds a random verifier for the attempt and sends only its SHA-256 challenge.
 * Persisted (not in-memory) so it survives the process being killed while the Custom Tab
 * is in the foreground.
 */
object OAuthSession {

    /** Scheme of the OAuth completion redirect. */
    const val REDIRECT_SCHEME = "velrevik"

    /** Host of the OAuth completion redirect. */
    const val REDIRECT_HOST = "oauth"

    private const val PREFS = "velrevik_oauth_handshake"
    private const val KEY_VERIFIER = "verifier"
    private const val KEY_PROVIDER = "provider"
    /** The package that launched the sign-in. */
    private const val KEY_CALLER = "last_caller"
    /** The host app the account is being connected from. */
    private const val KEY_LINK_HOST = "link_host"
    /** The account being connected. */
    private const val KEY_LINK_EMAIL = "link_email"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * URL-safe, unpadded and unwrapped, so the value fits a query parameter with no further
     * escaping.
     */
    private fun toBase64(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    /**
     * Begin an OAuth link: generate the PKCE pair, persist the verifier + provider, and
     * return the start URL to open in a Custom Tab. The backend never sees the
     * verifier, only its SHA-256 challenge.
     */
    fun startUrl(context: Context, provider: String): String {
        // 48 random bytes encode to a 64-character unpadded URL-safe verifier, inside PKCE's 43 to
        // 128 character range.
        val seed = ByteArray(48)
        SecureRandom().nextBytes(seed)
        val verifier = toBase64(seed)
        // The challenge hashes the verifier's ASCII text, not the raw seed, so the backend can
        // recompute it from the verifier string alone.
        val challenge = toBase64(
            MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.UTF_8)),
        )
        // The verifier must be persisted before the URL is returned; otherwise a process death
        // during the Custom Tab would leave nothing to prove the challenge with.
        prefs(context).edit()
            .putString(KEY_VERIFIER, verifier)
            .putString(KEY_PROVIDER, provider)
            .apply()

        // The provider id is inserted into the path unescaped, so it must already be a valid path
        // segment.
        return Uri.parse(HttpClientFactory.apiUrl("https://accounts.hub.example/api/auth/oauth/$provider/start"))
            .buildUpon()
            .appendQueryParameter("intent", "login")
            .appendQueryParameter("client", "android")
            .appendQueryParameter("app_challenge", challenge)
            .build()
            .toString()
    }

    /** The persisted verifier for the in-flight attempt, or null if none is pending. */
    fun verifier(context: Context): String? = prefs(context).getString(KEY_VERIFIER, null)

    /** Remember the package that launched sign-in; null forgets it. */
    fun rememberCaller(context: Context, pkg: String?) {
        // Only the caller key is touched; the verifier and provider of a pending attempt stay as
        // they are.
        prefs(context).edit().apply {
            if (pkg == null) remove(KEY_CALLER) else putString(KEY_CALLER, pkg)
        }.apply()
    }

    fun rememberedCaller(context: Context): String? = prefs(context).getString(KEY_CALLER, null)

    /**
     * Remember the host app the account is being connected from, and the account itself.
     * A null value forgets the stored one.
     */
    fun rememberLinkContext(context: Context, pkg: String?, email: String?) {
        // Both keys are written in one edit, so host and email change together.
        prefs(context).edit().apply {
            if (pkg == null) remove(KEY_LINK_HOST) else putString(KEY_LINK_HOST, pkg)
            if (email == null) remove(KEY_LINK_EMAIL) else putString(KEY_LINK_EMAIL, email)
        }.apply()
    }

    fun linkHost(context: Context): String? = prefs(context).getString(KEY_LINK_HOST, null)

    fun linkEmail(context: Context): String? = prefs(context).getString(KEY_LINK_EMAIL, null)

    /** The provider id for the in-flight attempt. */
    fun provider(context: Context): String? = prefs(context).getString(KEY_PROVIDER, null)

    /**
     * Only the verifier and provider are dropped; the remembered caller and link context outlive
     * the attempt.
     */
    fun clear(context: Context) {
        prefs(context).edit()
            .remove(KEY_VERIFIER)
            .remove(KEY_PROVIDER)
            .apply()
    }

    /**
     * Open the link flow in a Custom Tab. `FLAG_ACTIVITY_NO_HISTORY` keeps the finished
     * tab out of the back stack.
     */
    fun launch(context: Context, url: String) {
        val tab = CustomTabsIntent.Builder()
            .setShowTitle(true)
            .setUrlBarHidingEnabled(true)
            .build()
        // NO_HISTORY is set on the tab's intent before launch, since later flags would not reach
        // it.
        tab.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        tab.launchUrl(context, Uri.parse(url))
    }
}
