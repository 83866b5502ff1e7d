package com.velrevik.hub.signin

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.velrevik.core.network.ApiException
import com.velrevik.hub.R
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * OAuth sign-in entry point for [AuthViewModel], as an internal extension.
 */

/**
 * Start sign-in for [provider]. Google tries native sign-in first and falls back to the
 * browser round-trip when it is cancelled or unavailable; other providers use the browser
 * round-trip directly.
 */
internal fun AuthViewModel.startOAuth(context: Context, provider: String) {
    // Ignore taps while another attempt is running, so two sign-ins never race on the same state.
    if (_state.value.busy) return

    if (provider != "google") {
        openBrowserSignIn(context, provider)
        return
    }

    // The phase stays Idle during native sign-in, so cancelOAuthIfPending leaves it alone.
    _state.update { it.copy(oauth = OAuthPhase.Idle, busy = true, error = null) }
    viewModelScope.launch {
        // Cancelled and Unavailable both fall back to the browser, so the user still gets a way to
        // sign in.
        when (val outcome = GoogleNativeSignIn.request(context)) {
            is GoogleNativeSignIn.Outcome.Cancelled,
            is GoogleNativeSignIn.Outcome.Unavailable,
            -> openBrowserSignIn(context, provider)

            is GoogleNativeSignIn.Outcome.Token ->
                runCatching { api.signInWithGoogleIdToken(outcome.idToken, outcome.nonce) }
                    .onSuccess { session ->
                        _state.update { it.copy(step = AuthStep.Done(session), busy = false) }
                    }
                    .onFailure { e ->
                        // 404 = no account linked to this Google identity; show the linking hint.
                        if (e is ApiException && e.status == 404) {
                            failText(oauthMessage(context, "no_link", "google"))
                        } else {
                            // Use the server's message when there is one, otherwise the generic
                            // sign-in error.
                            e.message?.let(::failText) ?: fail(R.string.err_signin_failed)
                        }
                    }
        }
    }
}
