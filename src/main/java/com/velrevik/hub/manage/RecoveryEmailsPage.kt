/*
 * Shows the recovery email addresses stored in the panel data and lets the user add or remove one
 * through confirmation dialogs. Both dialogs pass a full replacement list to the local write
 * function, which sets busy, saves through writePrefs in a coroutine, then records any failure
 * message and closes both dialogs. The list is read from data on each recomposition rather than
 * kept locally, so a saved change appears only once the caller supplies updated data.
 */
package com.velrevik.hub.manage

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velrevik.core.accountpanel.PanelData
import com.velrevik.hub.R
import kotlinx.coroutines.launch

@Composable
fun RecoveryEmailsPage(data: PanelData, email: String?, onChanged: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val emails = data.storage?.recoveryEmails.orEmpty()

    var adding by remember { mutableStateOf(false) }
    var removing by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    fun write(list: List<String>) {
        // Without an account email nothing is written: busy stays false and any open dialog stays
        // open.
        if (email == null) return
        busy = true; error = null
        scope.launch {
            // onChanged shares the runCatching with writePrefs, so it runs only when the write
            // does not throw.
            runCatching { writePrefs(ctx, email, recoveryEmails = list); onChanged() }
                .onFailure { error = it.message ?: "Write failed" }
            // Runs after success or failure alike, so a failed write still closes the dialog and
            // leaves the error text shown above the list.
            busy = false; removing = null; adding = false
        }
    }

    // removing holds the address awaiting confirmation; confirming writes the list with every
    // entry equal to it filtered out.
    removing?.let { a ->
        AlertDialog(
            onDismissRequest = { removing = null },
            title = { Text(stringResource(R.string.action_remove)) },
            text = {
                Text(
                    if (emails.size <= 1) stringResource(R.string.hub_remove_last_recovery, a)
                    else stringResource(R.string.hub_remove_recovery, a),
                )
            },
            confirmButton = { TextButton(onClick = { write(emails.filterNot { it == a }) }) { Text(stringResource(R.string.action_remove)) } },
            dismissButton = { TextButton(onClick = { removing = null }) { Text(stringResource(R.string.action_cancel)) } },
        )
    }

    if (adding) {
        // addr is remembered inside the if block, so it is dropped when the dialog closes and each
        // new add starts from an empty field.
        var addr by remember { mutableStateOf("") }
        // Save trims the input, appends it and then applies distinct: with ["a@x"] and input " a@x
        // " the written list is still ["a@x"].
        AlertDialog(
            onDismissRequest = { adding = false },
            title = { Text(stringResource(R.string.sec_add_another_address)) },
            text = {
                OutlinedTextField(addr, { addr = it }, singleLine = true, label = { Text(stringResource(R.string.field_email_address)) })
            },
            confirmButton = { TextButton(onClick = { write((emails + addr.trim()).distinct()) }, enabled = addr.isNotBlank()) { Text(stringResource(R.string.action_save)) } },
            dismissButton = { TextButton(onClick = { adding = false }) { Text(stringResource(R.string.action_cancel)) } },
        )
    }

    Spacer(Modifier.height(6.dp)); error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(horizontal = 22.dp, vertical = 6.dp)) }
    PageState(data.storage == null, emails.isEmpty(), stringResource(R.string.hub_no_recovery_yet)) {
        // Each Remove button is disabled while busy, so a second removal cannot start before the
        // running write finishes.
        emails.forEach { a ->
            InfoRow(a, null, null, kicker = "ADDRESS", trailing = {
                TextButton(onClick = { removing = a }, enabled = !busy) { Text("Remove") }
            })
        }
    }
    // Tapping this row only sets adding, which opens the add dialog on the next recomposition.
    Spacer(Modifier.height(8.dp)); ManageRow(Icons.Filled.Add, stringResource(R.string.sec_add_another_address), stringResource(R.string.sec_recovery_codes_hint), onClick = { adding = true })
}
