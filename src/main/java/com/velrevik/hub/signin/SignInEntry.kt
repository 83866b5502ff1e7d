package com.velrevik.hub.signin

import android.os.Build
import android.os.Bundle

import com.velrevik.core.auth.VelrevikAccountManager
import com.velrevik.core.auth.VelrevikServices
import com.velrevik.core.network.HttpClientFactory

/**
 * Everything `onCreate` does before anything is drawn: the pending account
 * response, the last-sign-in stamp, the calling sibling app, the prefilled
 * email and the device user agent.
 */
internal fun SignInActivity.restoreCallerAndPrefill(savedInstanceState: Bundle?) {
    authResponse = responseIn(intent)
    // With no recorded sign-in the stamp is 0, so any later completed sign-in counts as newer.
    stampAtStart = VelrevikAccountManager(this).lastSignIn()?.second ?: 0L
    // The saved caller wins over the referrer on recreation; only other
    // Velrevik apps count as a caller to return to.
    val referrerPackage = savedInstanceState?.getString(SignInActivity.STATE_CALLER)
        ?: referrer?.takeIf { it.scheme == "android-app" }?.host
    // The Hub itself and packages outside the com.velrevik. prefix are dropped, leaving null.
    siblingCaller = referrerPackage
        ?.takeIf { it.startsWith("com.velrevik.") && it != packageName }
    // A return from the browser has no useful referrer, so it falls back to
    // the caller remembered before leaving; any other start records it.
    if (intent?.data?.scheme == OAuthSession.REDIRECT_SCHEME) {
        if (siblingCaller == null) {
            // A referrer kept from saved state takes precedence over the remembered caller.
            siblingCaller = OAuthSession.rememberedCaller(this)
        }
    } else {
        // Records null too, which replaces any caller remembered from an earlier start.
        OAuthSession.rememberCaller(this, siblingCaller)
    }
    // An email passed in the intent prefills the sign-in form.
    intent?.getStringExtra(SignInActivity.EXTRA_EMAIL)
        ?.takeIf { it.isNotBlank() }
        ?.let { viewModel.prefill(it) }
    // Set on every creation, so the latest activity start decides the user agent.
    HttpClientFactory.setDeviceUserAgent(
        "VelrevikServices/0.1.79 " +
            "(${VelrevikServices.deviceModel()}; Android ${Build.VERSION.RELEASE})"
    )
}
