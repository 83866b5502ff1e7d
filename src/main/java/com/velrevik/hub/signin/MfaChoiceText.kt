/*
 * Maps each MfaChoice variant to a localized resource string. The masked address is inserted for
 * Email, and the phone hint is inserted for Phone only when it is present.
 */
package com.velrevik.hub.signin

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velrevik.hub.R

/** The localized label for a picker row. */
@Composable
fun mfaChoiceLabel(choice: MfaChoice): String = when (choice) {
    // App and Backup are singleton objects, so they are matched by value rather than with an is
    // check.
    MfaChoice.App -> stringResource(R.string.sec_authenticator)
    MfaChoice.Backup -> stringResource(R.string.sec_backup_code)
    is MfaChoice.Email -> stringResource(R.string.mfa_email_code, choice.masked)
    is MfaChoice.Phone -> choice.hint?.let { stringResource(R.string.mfa_whatsapp_code_to, it) }
        ?: stringResource(R.string.mfa_whatsapp_code)
}
