package com.velrevik.hub.signin

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.velrevik.hub.R
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Browser-based OAuth: the round-trip through the system browser, its completion and its
 * cancellation.
 */

/** Open the system browser for [provider], marking the OAuth phase as awaiting the browser. */
internal fun AuthViewModel.openBrowserSignIn(context: Context, provider: String) {
    _state.update { it.copy(oauth = OAuthPhase.AwaitingBrowser, busy = true, error = null) }
    runCatching {
        // A failed launch, for example when no app can open the URL, lands in onFailure below
        // instead of leaving the phase stuck at AwaitingBrowser.
        OAuthSession.launch(context, OAuthSession.startUrl(context, provider))
    }.onFailure {
        // Drop the stored session so a later callback cannot pick up a round-trip that never
        // started.
        OAuthSession.clear(context)
        _state.update { it.copy(oauth = OAuthPhase.Idle) }
        fail(R.string.err_no_browser)
    }
}

/**
 * Complete an OAuth round-trip from the callback deep link. [code] is the one-time code
 * to exchange; [error] is an `error=` value the auth server sent instead. The PKCE
 * verifier and provider are read from [OAuthSession] and cleared here.
 */
internal fun AuthViewModel.finishOAuth(context: Context, code: String?, error: String?) {
    val verifier = OAuthSession.verifier(context)
    val provider = OAuthSession.provider(context)
    // The session is cleared before any checks, so each callback is used at most once, even when
    // it fails.
    OAuthSession.clear(context)

    // A server-sent error wins over a code, so a link that carries both is treated as a failure.
    if (error != null) {
        _state.update { it.copy(oauth = OAuthPhase.Idle) }
        failText(oauthMessage(context, error, provider))
        return
    }
    if (code == null || verifier == null) {
        _state.update { it.copy(oauth = OAuthPhase.Idle) }
        fail(R.string.err_link_invalid)
        return
    }

    // Exchanging replaces AwaitingBrowser, so cancelOAuthIfPending no longer clears this attempt.
    _state.update { it.copy(oauth = OAuthPhase.Exchanging, busy = true, error = null) }
    viewModelScope.launch {
        runCatching { api.exchangeOAuthCode(code, verifier) }
            .onSuccess { session ->
                _state.update { it.copy(step = AuthStep.Done(session), oauth = OAuthPhase.Idle, busy = false) }
            }
            .onFailure { e ->
                _state.update { it.copy(oauth = OAuthPhase.Idle) }
                e.message?.let(::failText) ?: fail(R.string.err_signin_failed)
            }
    }
}

/** Cancel a pending browser round-trip (the browser was dismissed) instead of stranding the spinner. */
internal fun AuthViewModel.cancelOAuthIfPending(context: Context) {
    // Only a browser wait is cancelled; an exchange already in flight runs to completion.
    if (_state.value.oauth != OAuthPhase.AwaitingBrowser) return
    OAuthSession.clear(context)
    _state.update { it.copy(oauth = OAuthPhase.Idle, busy = false) }
}
