/*
 * Holds the sign-in screen as one immutable snapshot: current step, typed sign-in and register
 * fields, OAuth phase, busy flag and error.
 */
package com.velrevik.hub.signin

import com.velrevik.core.model.MfaOptions
import com.velrevik.core.network.dto.PhoneCountryDto

/**
 * Defaults give a fresh form at the Email step with no input, no error and not busy.
 */
data class AuthUiState(
    val step: AuthStep = AuthStep.Email,
    /** The user's 2FA options, if any. */
    val mfaOptions: MfaOptions? = null,
    val email: String = "",
    val password: String = "",
    val code: String = "",
    // Register flow
    val firstName: String = "",
    val lastName: String = "",
    val regUsername: String = "",
    val regPassword: String = "",
    val regCountries: List<PhoneCountryDto> = emptyList(),
    val regCountry: String = "",
    val regPhone: String = "",
    val regSentTo: String = "",
    val regCode: String = "",
    /** OAuth sign-in phase, tracked apart from [busy]. */
    val oauth: OAuthPhase = OAuthPhase.Idle,
    val busy: Boolean = false,
    val error: AuthError? = null,
)
