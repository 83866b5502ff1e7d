/*
 * Renders the personal-info page of the Manage hub as rows built from PanelData, plus two dialogs
 * opened by locally remembered flags. The name row opens RenameDialog, and the phone row opens
 * EditFieldDialog, whose save calls updateRecovery; both report completion through onRenamed. The
 * recovery email and recovery phone rows hand off to caller callbacks, and the last row passes a
 * profile URL to onOpen.
 */
package com.velrevik.hub.manage

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.velrevik.core.accountpanel.PanelData
import com.velrevik.core.accountpanel.updateRecovery
import com.velrevik.hub.R

@Composable
internal fun PersonalInfoPage(
    data: PanelData, email: String?, onOpen: (String) -> Unit, onRenamed: () -> Unit,
    onRecoveryEmails: () -> Unit, onRecoveryPhone: () -> Unit,
) {
    // These flags are remembered, so they survive recomposition but reset when the page leaves
    // composition.
    var showRename by remember { mutableStateOf(false) }
    var showPhone by remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    val user = data.selected?.user
    // The dialog appears only when a user is selected and an email is known.
    if (showRename && user != null && email != null) {
        RenameDialog(user, email, onDismiss = { showRename = false }, onDone = onRenamed)
    }
    if (showPhone && email != null) {
        // The editor starts from the stored phone, or empty when storage is unloaded or has no
        // phone; finishing closes it and then calls onRenamed.
        EditFieldDialog(
            title = stringResource(R.string.field_phone_number),
            initial = data.storage?.phone.orEmpty(), label = stringResource(R.string.field_phone_cc),
            onDone = { showPhone = false; onRenamed() },
            save = { phone -> updateRecovery(context, email, null, phone) },
        )
    }
    Spacer(Modifier.height(6.dp))
    ManageRow(Icons.Filled.Person, stringResource(R.string.hub_name), user?.displayName.orEmpty(), onClick = { showRename = true })
    // Copies the user's email to the clipboard; with no user or email the tap does nothing.
    ManageRow(Icons.Filled.Email, stringResource(R.string.field_email), user?.email.orEmpty(), onClick = { user?.email?.let { clipboard.setText(AnnotatedString(it)) } })
    val recEmails = data.storage?.recoveryEmails.orEmpty()
    ManageRow(
        Icons.Filled.Email,
        if (recEmails.size > 1) stringResource(R.string.sec_recovery_emails) else stringResource(R.string.sec_recovery_email),
        when {
            // Null storage means the data has not loaded yet, so a checking label is shown. For
            // example, three addresses [a, b, c] show the plural label and "a and 2 more".
            data.storage == null -> stringResource(R.string.action_checking)
            recEmails.isEmpty() -> stringResource(R.string.sec_add_one_hint)
            recEmails.size == 1 -> recEmails[0]
            else -> "${recEmails[0]} and ${recEmails.size - 1} more"
        },
        onClick = onRecoveryEmails,
    )
    ManageRow(
        Icons.Filled.Phone, stringResource(R.string.field_phone),
        if (data.storage == null) stringResource(R.string.action_checking) else (data.storage?.phone ?: stringResource(R.string.sec_add_phone)),
        onClick = { showPhone = true },
    )
    ManageRow(
        Icons.Filled.Phone, stringResource(R.string.sec_recovery_phone),
        when (val st = data.storage) {
            null -> stringResource(R.string.action_checking)
            else -> when {
                st.recoveryPhone == null -> stringResource(R.string.sec_add_one_hint)
                // A stored value of 123 that is verified shows "+123 · verified".
                st.recoveryPhoneVerified -> "+${st.recoveryPhone} · verified"
                else -> "+${st.recoveryPhone} · not verified"
            }
        },
        onClick = onRecoveryPhone,
    )
    SectionGap()
    ManageRow(Icons.Filled.Settings, stringResource(R.string.field_edit_profile),
        stringResource(R.string.row_personal_info_sub),
        onClick = { onOpen("https://myaccount.example/profile") })
}
