package com.velrevik.hub.signin

import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.velrevik.hub.R
import com.velrevik.hub.manage.ManageAccountActivity

/**
 * Handles a `velrevik://oauth` redirect once, clearing the data from the
 * intent so it is not replayed.
 */
internal fun SignInActivity.consumeOAuthRedirect(source: Intent?) {
    val uri = source?.data ?: return
    if (uri.scheme != OAuthSession.REDIRECT_SCHEME || uri.host != OAuthSession.REDIRECT_HOST) return
    // Cleared before any handling so a recreated activity or a repeated call with the same intent
    // finds nothing to consume.
    source.data = null

    // A return from linking a login method carries no code to exchange.
    if (consumeLinkResult(uri)) return

    // Marks the return as coming from the browser so completion can bring the sibling caller
    // forward.
    viaBrowser = true
    viewModel.finishOAuth(this, uri.getQueryParameter("code"), uri.getQueryParameter("error"))
}

/**
 * Handles the return from linking a login method: shows the outcome and sends
 * the user back. Returns true once it has done so, so the caller does nothing
 * further with the URI.
 */
internal fun SignInActivity.consumeLinkResult(data: Uri): Boolean {
    val linked = data.getQueryParameter("linked")
    val back = data.getQueryParameter("intent") == "link"
    // Neither a linked provider nor intent=link means an ordinary sign-in redirect, left to the
    // code exchange.
    if (linked == null && !back) return false

    // On failure there is no linked id, so the label comes from the provider parameter, or the
    // generic account label when that is also absent.
    val label = providerLabel(linked ?: data.getQueryParameter("provider"))
    val message = when (linked) {
        // Errors other than the three known ones all show the generic failure message.
        null -> when (data.getQueryParameter("error")) {
            "link_expired" -> getString(R.string.hub_connect_timeout, label)
            "already_linked" -> getString(R.string.hub_connect_taken, label)
            "cancelled" -> getString(R.string.hub_connect_cancelled, label)
            else -> getString(R.string.hub_connect_failed, label)
        }
        else -> getString(R.string.hub_connected_ok, label)
    }
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    // Return to the app that started the link, if it can be launched.
    val destination = OAuthSession.linkHost(this)?.let { launchIntentFor(it) }
    if (destination != null) {
        // NEW_TASK is needed because this task is about to be removed.
        destination.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { startActivity(destination) }
    } else {
        // Otherwise land on the Hub's own linked-apps page.
        val manage = Intent(this, ManageAccountActivity::class.java)
            .putExtra("email", OAuthSession.linkEmail(this))
            .putExtra("page", "linked-apps")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A failed launch is ignored; the task closes regardless.
        runCatching { startActivity(manage) }
    }
    // Returns true after finishing so the caller stops handling the URI.
    finishAndRemoveTask()
    return true
}

/**
 * Display name for a provider id; unknown ids are shown capitalised.
 */
internal fun SignInActivity.providerLabel(id: String?): String = when (id) {
    "discord" -> "Discord"
    "google" -> "Google"
    "twitter" -> "X"
    // Capitalises only the first character, e.g. "github" becomes "Github".
    null -> getString(R.string.hub_the_account)
    else -> id.replaceFirstChar { it.uppercase() }
}
