package com.velrevik.core.model

import kotlinx.serialization.Serializable

/** A Velrevik account as the account service describes it. */
@Serializable
data class User(val email: String, val displayName: String = "")

/** A signed-in account and its bearer token. */
@Serializable
data class Session(val user: User, val token: String)

/** The second factors an account has, as offered on the sign-in challenge. */
@Serializable
data class MfaOptions(
    val hasApp: Boolean = false,
    val recoveryEmails: List<String> = emptyList(),
    val hasPhone: Boolean = false,
    val phoneHint: String? = null,
    val hasBackupCodes: Boolean = false,
)

/** What a login call ended with: a session, or the second step it still needs. */
sealed interface SignInStep {
    /**
     * Done holds the token to store. TwoFactor means login must be called again with a code.
     */
    data class Done(val session: Session) : SignInStep
    data class TwoFactor(val options: MfaOptions) : SignInStep
}
