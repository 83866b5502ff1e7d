/*
 * Models the sign-in and register flow as a closed set of steps, so a when over them can be
 * exhaustive.
 */
package com.velrevik.hub.signin

import com.velrevik.core.model.MfaOptions
import com.velrevik.core.model.Session

/** One step of the sign-in flow. */
sealed interface AuthStep {
    data object Email : AuthStep
    data object Password : AuthStep
    data class TwoFactorMethod(val options: MfaOptions) : AuthStep
    data class TwoFactorCode(val choice: MfaChoice) : AuthStep
    data object RegisterAccount : AuthStep
    data object RegisterPhone : AuthStep
    data object RegisterCode : AuthStep
    data object RegisterName : AuthStep
    /**
     * The only step that carries a Session.
     */
    data class Done(val session: Session) : AuthStep
}
