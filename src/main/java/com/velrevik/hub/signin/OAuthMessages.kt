package com.velrevik.hub.signin

import android.content.Context
import com.velrevik.hub.R

/** Localized user-facing text for an OAuth failure code. Unknown codes fall
 *  back to a generic "couldn't sign in" rather than showing the raw code. */
fun oauthMessage(context: Context, code: String, provider: String?): String {
    // Providers are keyed by lowercase id; any other casing falls to the generic account wording.
    val name = when (provider) {
        "twitter" -> "X"
        "google" -> "Google"
        "discord" -> "Discord"
        else -> null
    }
    // An unknown or null provider still gives a usable phrase, so the no_link message never has a
    // blank name.
    val account = name?.let { context.getString(R.string.hub_provider_account, it) }
        ?: context.getString(R.string.hub_the_account)
    // Only no_link uses the account phrase, while the other codes ignore the provider.
    return when (code) {
        "banned" -> context.getString(R.string.hub_account_cannot_signin)
        "not_configured" -> context.getString(R.string.hub_provider_not_configured)
        "no_link" -> context.getString(R.string.hub_not_linked, account)
        "cancelled" -> context.getString(R.string.hub_signin_cancelled)
        else -> context.getString(R.string.hub_signin_failed)
    }
}
