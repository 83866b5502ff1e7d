package com.velrevik.hub.signin

import android.accounts.AccountManager
import android.content.Intent
import android.os.Bundle

import com.velrevik.core.auth.VelrevikAccountManager

/**
 * Takes over a sign-in that completed after this screen was opened: hands that
 * account's token back to whoever asked, then closes the task.
 */
internal fun SignInActivity.adoptCompletedSignIn(): Boolean {
    if (isFinishing) return false
    val accounts = VelrevikAccountManager(this)
    val (email, completedAt) = accounts.lastSignIn() ?: return false
    // Only a sign-in stamped later than the one seen when this screen opened is adopted; an equal
    // or earlier stamp is the sign-in that was already there.
    if (completedAt <= stampAtStart) return false
    val account = accounts.accountByEmail(email) ?: return false
    // A token that can't be read means there is nothing to adopt.
    val token = runCatching { accounts.peekTokenBlocking(account) }.getOrNull() ?: return false
    // The caller is answered at most once, even if this runs after another path has already set
    // answered.
    if (!answered) {
        answered = true
        authResponse?.onResult(Bundle().apply {
            putString(AccountManager.KEY_ACCOUNT_NAME, email)
            putString(AccountManager.KEY_ACCOUNT_TYPE, VelrevikAccountManager.ACCOUNT_TYPE)
            putString(AccountManager.KEY_AUTHTOKEN, token)
        })
    }
    // Closes the task whether or not a response was pending, since the sign-in is complete either
    // way.
    finishAndRemoveTask()
    return true
}

/**
 * The package's launch intent, falling back to its first launcher activity
 * when the package manager doesn't report one.
 */
internal fun SignInActivity.launchIntentFor(pkg: String): Intent? {
    // A package without a reported launch intent may still declare a MAIN/LAUNCHER activity, so
    // that query is the fallback.
    packageManager.getLaunchIntentForPackage(pkg)?.let { return it }
    val component = packageManager.queryIntentActivities(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), 0
    ).firstOrNull()?.activityInfo ?: return null
    return Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(component.packageName, component.name)
}
