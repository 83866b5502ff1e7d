package com.velrevik.hub.signin

import android.accounts.AccountManager
import android.content.Intent
import android.os.Bundle

import com.velrevik.core.auth.VelrevikAccountManager
import com.velrevik.hub.R

/** Stores the session of a finished sign-in, answers the caller and closes the task. */
internal fun SignInActivity.completeSignIn(step: AuthStep) {
    val session = (step as? AuthStep.Done)?.session ?: return
    // Any failure while storing the session counts as not stored; the failure is reported and no
    // answer is sent.
    val stored = runCatching { VelrevikAccountManager(this).storeSession(session.user, session.token) }.isSuccess
    if (!stored) {
        viewModel.reportSignInFailure(getString(R.string.hub_signin_no_account))
        return
    }
    // Answer the pending account request, if there is one.
    authResponse?.onResult(Bundle().apply {
        putString(AccountManager.KEY_ACCOUNT_NAME, session.user.email)
        putString(AccountManager.KEY_ACCOUNT_TYPE, VelrevikAccountManager.ACCOUNT_TYPE)
        putString(AccountManager.KEY_AUTHTOKEN, session.token)
    })
    // Set even when no response was pending, so a later adoption does not answer again.
    answered = true
    // Came here from the browser with a recorded caller: bring that app back
    // to the foreground rather than leaving the user on an empty Hub task.
    if (viaBrowser) {
        siblingCaller?.let { pkg ->
            launchIntentFor(pkg)?.let {
                // REORDER_TO_FRONT brings an existing task of the caller forward instead of
                // stacking a new copy.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                // A launch failure is ignored so the task still closes.
                runCatching { startActivity(it) }
            }
        }
    }
    // Close the whole task rather than just this activity.
    finishAndRemoveTask()
}
