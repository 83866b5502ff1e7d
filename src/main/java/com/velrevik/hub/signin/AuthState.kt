package com.velrevik.hub.signin

import com.velrevik.core.model.MfaOptions

/** Methods available for the second sign-in step, in display order. */
fun MfaOptions.choices(): List<MfaChoice> = buildList {
    if (hasApp) add(MfaChoice.App)
    // Each recovery email keeps its list index, so picking one can name that exact address to the
    // server.
    recoveryEmails.forEachIndexed { i, e -> add(MfaChoice.Email(i, e)) }
    if (hasPhone) add(MfaChoice.Phone(phoneHint))
    if (hasBackupCodes) add(MfaChoice.Backup)
}
