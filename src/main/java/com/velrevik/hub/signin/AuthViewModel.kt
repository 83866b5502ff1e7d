package com.velrevik.hub.signin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.velrevik.core.model.SignInStep
import com.velrevik.core.network.AuthApi
import com.velrevik.core.network.HttpClientFactory
import com.velrevik.core.network.SignupPhoneApi
import com.velrevik.hub.R

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the staged sign-in: email, password, then an optional second factor.
 */
class AuthViewModel : ViewModel() {
    internal val api = AuthApi(HttpClientFactory.create("https://mail.example/api") { null })
    internal val signupApi = SignupPhoneApi(HttpClientFactory.create("https://mail.example/api") { null })

    internal val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state

    /** Apply [transform] and always clear any queued error. */
    fun set(transform: (AuthUiState) -> AuthUiState) {
        // Any state change made through here also drops a shown error, so editing a field hides
        // the last message.
        _state.update { transform(it).copy(error = null) }
    }

    /** Stage transition: set the step, reset the code and clear any error. */
    fun goTo(step: AuthStep) {
        _state.update { it.copy(step = step, code = "", error = null) }
    }

    /**
     * Identify the account: jump straight to the password step (no visible email
     * screen). Ignored once an email is set or when already past this step.
     */
    fun prefill(email: String) {
        _state.update {
            // A prefill never replaces an email already typed, and never moves the user back from
            // a later step.
            if (it.step != AuthStep.Email || it.email.isNotBlank()) it
            else it.copy(step = AuthStep.Password, email = email.trim().lowercase())
        }
    }

    fun submitEmail() {
        if (_state.value.email.isBlank()) return fail(R.string.reg_enter_email)
        goTo(AuthStep.Password)
    }

    fun submitPassword() = signIn(code = null, mfaMethod = null)

    /** Pick a method: App/Backup → type the code; Email/Phone → send first. */
    fun chooseMethod(choice: MfaChoice) {
        // The snapshot is taken before the launch, so the send uses the email and password as they
        // were when the method was picked.
        val s = _state.value
        when (choice) {
            is MfaChoice.App, is MfaChoice.Backup -> goTo(AuthStep.TwoFactorCode(choice))
            is MfaChoice.Email -> dispatchThen(choice) {
                api.sendEmailCode(s.email.trim(), s.password, choice.index)
            }
            is MfaChoice.Phone -> dispatchThen(choice) {
                api.sendPhoneCode(s.email.trim(), s.password)
            }
        }
    }

    /** Set busy, run a code-dispatch call, then enter the code screen on success. */
    private fun dispatchThen(choice: MfaChoice, send: suspend () -> Unit) {
        // Same busy guard as sign-in: a repeated choice cannot send a second code while one is
        // pending.
        if (_state.value.busy) return
        _state.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            // A failure with a server message shows that text; a failure without one falls back to
            // the generic send-code error.
            runCatching { send() }
                .onSuccess { _state.update { it.copy(step = AuthStep.TwoFactorCode(choice), code = "", busy = false) } }
                .onFailure { it.message?.let(::failText) ?: fail(R.string.err_send_code) }
        }
    }

    fun submitCode() {
        val s = _state.value
        // Acts only on the code-entry step; from any other step a stray submit does nothing.
        val twoFactor = s.step as? AuthStep.TwoFactorCode ?: return
        val choice = twoFactor.choice
        if (s.code.isBlank()) return fail(R.string.sec_enter_verification)
        // App codes are sent with no method name; the other three choices each name their method.
        val mfaMethod = when (choice) {
            is MfaChoice.Email -> "email"
            is MfaChoice.Phone -> "phone"
            is MfaChoice.Backup -> "backup_code"
            is MfaChoice.App -> null
        }
        signIn(code = s.code.trim(), mfaMethod = mfaMethod)
    }

    /**
     * Shared by password and code submission; the password is resent each time because a
     * second-factor attempt repeats the full login, with the code and method added.
     */
    private fun signIn(code: String?, mfaMethod: String?) {
        val s = _state.value
        // A second tap while a request is in flight is dropped, so only one login call runs at a
        // time.
        if (s.busy) return
        if (s.password.isBlank()) return fail(R.string.reg_enter_password)
        _state.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            runCatching { api.login(s.email.trim(), s.password, code, mfaMethod) }
                .onSuccess { step ->
                    when (step) {
                        is SignInStep.Done ->
                            _state.update { it.copy(step = AuthStep.Done(step.session), busy = false) }
                        is SignInStep.TwoFactor -> {
                            // The options are stored even when a single App or Backup choice skips
                            // the method screen, so that screen can still be built from them
                            // later.
                            val choices = step.options.choices()
                            _state.update {
                                // A single App or Backup method skips straight to its code entry.
                                val next = choices.singleOrNull()
                                    ?.takeIf { choice -> choice is MfaChoice.App || choice is MfaChoice.Backup }
                                    ?.let { choice -> AuthStep.TwoFactorCode(choice) }
                                    ?: AuthStep.TwoFactorMethod(step.options)
                                it.copy(step = next, mfaOptions = step.options, busy = false)
                            }
                        }
                        else -> fail(R.string.err_unexpected)
                    }
                }
                .onFailure { it.message?.let(::failText) ?: fail(R.string.err_signin_failed) }
        }
    }

    /**
     * Every failure path clears busy, so the guards above accept the next attempt.
     */
    internal fun fail(res: Int) = _state.update { it.copy(busy = false, error = AuthError(res)) }

    /**
     * Reports a sign-in failure: return to the email step with the message
     * queued and the OAuth phase reset.
     */
    fun reportSignInFailure(message: String) = _state.update {
        it.copy(
            step = AuthStep.Email,
            oauth = OAuthPhase.Idle,
            busy = false,
            error = AuthError(text = message),
        )
    }

    internal fun failText(text: String) = _state.update { it.copy(busy = false, error = AuthError(text = text)) }
}
