package com.velrevik.hub.signin

import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.velrevik.core.auth.AppLocale
import com.velrevik.core.designsystem.VelrevikTheme
import com.velrevik.hub.R

/**
 * Account sign-in / sign-up. It is also the authenticator activity for add-account
 * requests: such a request is answered with a result on sign-in, or with CANCELED when it
 * is superseded or the activity finishes first.
 */
class SignInActivity : ComponentActivity() {

    internal val viewModel: AuthViewModel by viewModels()
    internal var authResponse: AccountAuthenticatorResponse? = null
    internal var answered = false
    internal var stampAtStart = 0L
    internal var siblingCaller: String? = null
    internal var viaBrowser = false

    /** Application of the per-app locale, the same wrap every activity does. */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppLocale.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate, ahead of any window setup the superclass
        // does.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // authResponse is restored here, before the onRequestContinued call below relies on it.
        restoreCallerAndPrefill(savedInstanceState)
        // The request has been received; keep the sign-in UI in the foreground.
        authResponse?.onRequestContinued()
        setContent {
            VelrevikTheme {
                val state by viewModel.state.collectAsState()
                LaunchedEffect(state.step) { completeSignIn(state.step) }
                AuthFlow(state = state, viewModel = viewModel)
            }
        }
        // A cold-start OAuth redirect arrives in the launching intent.
        consumeOAuthRedirect(intent)
    }

    override fun onResume() {
        super.onResume()
        // Back from the Custom Tab: abort a pending OAuth attempt unless a sign-in already completed.
        if (!adoptCompletedSignIn()) viewModel.cancelOAuthIfPending(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new add-account request replaces the current one; the superseded request is
        // answered (CANCELED) before the new one takes over.
        setIntent(intent)
        responseIn(intent)?.let { newResponse ->
            if (!answered) authResponse?.onError(
                AccountManager.ERROR_CODE_CANCELED,
                getString(R.string.hub_signin_superseded),
            )
            authResponse = newResponse
            // The new request starts unanswered even if the previous one was already answered.
            answered = false
            newResponse.onRequestContinued()
        }
        consumeOAuthRedirect(intent)
    }

    /**
     * An add-account request still unanswered when the activity finishes is answered with
     * CANCELED. No-op once answered.
     */
    override fun onDestroy() {
        super.onDestroy()
        // isFinishing excludes recreation on configuration change, where the same request carries
        // on in the new instance.
        if (isFinishing && !answered) {
            // answered is set before the callback so a second pass through here does nothing.
            answered = true
            authResponse?.onError(
                AccountManager.ERROR_CODE_CANCELED,
                getString(R.string.hub_signin_cancelled),
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only a non-null caller is saved; when absent the key is left out of the bundle.
        siblingCaller?.let { outState.putString(STATE_CALLER, it) }
    }

    internal fun responseIn(source: Intent?): AccountAuthenticatorResponse? {
        // From TIRAMISU on the typed getParcelableExtra overload is used; older releases fall back
        // to the deprecated untyped one.
        @Suppress("DEPRECATION")
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            source?.getParcelableExtra(
                AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                AccountAuthenticatorResponse::class.java,
            )
        } else {
            source?.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)
        }
    }

    companion object {
        const val EXTRA_EMAIL = "email"
        const val STATE_CALLER = "caller_package"
    }

}
