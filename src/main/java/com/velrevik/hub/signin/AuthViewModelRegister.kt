/*
 * Runs the registration part of the sign-in wizard as extensions on AuthViewModel: name, then
 * username and password, then phone and code when the backend requires them, and finally account
 * creation with login. Each step reads the shared _state, validates it, and either reports an
 * error through fail or failText or advances step. The network steps set busy before launching in
 * viewModelScope and return early while it is set. Both the path that skips the phone step and the
 * path with a verified code end in createAccount.
 */
package com.velrevik.hub.signin

import androidx.lifecycle.viewModelScope
import com.velrevik.core.model.SignInStep
import com.velrevik.hub.R
import java.util.Locale
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Registration steps of the sign-up wizard plus the shared account-creation finisher. */

internal fun AuthViewModel.submitRegisterName() {
    if (_state.value.firstName.isBlank()) {
        fail(R.string.reg_enter_first)
        return
    }
    goTo(AuthStep.RegisterAccount)
}

internal fun AuthViewModel.submitRegister() {
    val s = _state.value
    // Ignores the call while a request is still in flight, so a repeated tap cannot start a second
    // one.
    if (s.busy) return
    if (s.regUsername.isBlank()) {
        fail(R.string.reg_choose_username)
        return
    }
    // Counts raw characters without trimming, so a 7-character password is rejected and an
    // 8-character one passes.
    if (s.regPassword.length < 8) {
        fail(R.string.err_password_short)
        return
    }
    _state.update { it.copy(busy = true, error = null) }
    viewModelScope.launch {
        // If the backend doesn't require phone verification, skip it entirely.
        val phoneRequired = runCatching { signupApi.requirements().phoneRequired }.getOrDefault(true)
        if (!phoneRequired) {
            createAccount(phoneVerificationToken = null)
            return@launch
        }
        val countries = runCatching { signupApi.countries() }.getOrDefault(emptyList())
        val device = Locale.getDefault().country.uppercase()
        // Preselect the device's country when none was chosen yet.
        val regCountry = _state.value.regCountry.ifBlank { countries.firstOrNull { c -> c.iso == device }?.iso.orEmpty() }
        _state.update {
            it.copy(
                step = AuthStep.RegisterPhone, regCountries = countries,
                regCountry = regCountry,
                busy = false,
            )
        }
    }
}

internal fun AuthViewModel.submitRegisterPhone() {
    val s = _state.value
    if (s.busy) return
    if (s.regPhone.isBlank()) {
        fail(R.string.reg_enter_phone)
        return
    }
    _state.update { it.copy(busy = true, error = null) }
    viewModelScope.launch {
        // Uses the snapshot s taken before launch. A blank country is sent as null.
        runCatching { signupApi.sendCode(s.regPhone.trim(), s.regCountry.ifBlank { null }) }
            .onSuccess { sentTo ->
                _state.update { it.copy(step = AuthStep.RegisterCode, regSentTo = sentTo, regCode = "", busy = false) }
            }
            .onFailure { err ->
                val message = err.message
                if (message != null) failText(message) else fail(R.string.reg_code_failed)
            }
    }
}

internal fun AuthViewModel.resendRegisterCode() {
    val s = _state.value
    if (s.busy) return
    _state.update { it.copy(busy = true, error = null) }
    viewModelScope.launch {
        // Stays on the current step and only clears the entered code on success.
        runCatching { signupApi.sendCode(s.regPhone.trim(), s.regCountry.ifBlank { null }) }
            .onSuccess { _state.update { it.copy(busy = false, regCode = "") } }
            .onFailure { err ->
                val message = err.message
                if (message != null) failText(message) else fail(R.string.reg_code_failed)
            }
    }
}

internal fun AuthViewModel.submitRegisterCode() {
    val s = _state.value
    if (s.busy) return
    if (s.regCode.isBlank()) {
        fail(R.string.reg_enter_code)
        return
    }
    _state.update { it.copy(busy = true, error = null) }
    viewModelScope.launch {
        // The returned token is what createAccount forwards to register.
        runCatching { signupApi.verifyCode(s.regPhone.trim(), s.regCountry.ifBlank { null }, s.regCode.trim()) }
            .onSuccess { token -> createAccount(phoneVerificationToken = token) }
            .onFailure { err ->
                val message = err.message
                if (message != null) failText(message) else fail(R.string.reg_failed)
            }
    }
}

/** Creates the account (appending the fixed mail domain to the username) and, on success, logs the user in. */
private suspend fun AuthViewModel.createAccount(phoneVerificationToken: String?) {
    val s = _state.value
    val email = "${s.regUsername.trim().lowercase()}@mail.example"
    runCatching {
        api.register(
            email = email,
            password = s.regPassword,
            firstName = s.firstName.trim(),
            lastName = s.lastName.trim().ifBlank { null },
            phoneVerificationToken = phoneVerificationToken,
        )
        // The register result is discarded. The block's value is the SignInStep that login
        // returns.
        api.login(email, s.regPassword, null)
    }.onSuccess { step ->
        if (step is SignInStep.Done) {
            _state.update { it.copy(step = AuthStep.Done(step.session), busy = false) }
        } else {
            // Register has already succeeded here, but login did not finish, so no session is set.
            fail(R.string.reg_created)
        }
    }.onFailure { err ->
        val message = err.message
        // Covers a failure in either register or login, and prefers the exception message over the
        // generic string.
        if (message != null) failText(message) else fail(R.string.reg_failed)
    }
}
