package com.velrevik.hub.signin

/** A second-factor method the user can pick on the sign-in challenge. */
sealed interface MfaChoice {
    data class Phone(val hint: String?) : MfaChoice
    data object App : MfaChoice
    /**
     * index is not used by the picker or its label; only masked is shown to the user.
     */
    data class Email(val index: Int, val masked: String) : MfaChoice
    data object Backup : MfaChoice
}
