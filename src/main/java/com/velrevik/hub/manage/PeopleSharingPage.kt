/*
 * Shows the blocked senders for the given account, lets the user unblock each one, and ends with a
 * row that opens contact settings through onOpen. The list lives in `blocked`, where null means
 * still loading and an empty list means nothing is blocked. One shared `busy` flag disables every
 * Unblock button while an unblock request is running. After each successful unblock the list is
 * fetched again, so it shows the new state.
 */
package com.velrevik.hub.manage

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velrevik.core.accountpanel.BlockedSender
import com.velrevik.core.accountpanel.fetchBlockedSenders
import com.velrevik.core.accountpanel.unblockSender
import com.velrevik.hub.R
import kotlinx.coroutines.launch

@Composable
internal fun PeopleSharingPage(email: String?, onOpen: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var blocked by remember { mutableStateOf<List<BlockedSender>?>(null) }
    var busy by remember { mutableStateOf(false) }

    // Keyed on email, so the list is fetched again whenever the account changes; a null email
    // yields an empty list, which shows the empty message instead of loading forever.
    LaunchedEffect(email) { blocked = if (email == null) emptyList() else fetchBlockedSenders(context, email) }

    Spacer(Modifier.height(6.dp))
    Text(stringResource(R.string.people_blocked), Modifier.padding(horizontal = 22.dp, vertical = 8.dp),
        fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
    // Loading holds only while blocked is null, and empty only once a list has arrived with no
    // entries.
    PageState(loading = blocked == null, empty = blocked?.isEmpty() == true, emptyMsg = stringResource(R.string.people_none_blocked)) {
        blocked?.forEach { b ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 22.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Text(b.sender_email, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                // All rows read the same busy flag, so only one unblock can run at a time.
                TextButton(enabled = !busy, onClick = {
                    val em = email ?: return@TextButton
                    busy = true
                    scope.launch {
                        // A failed unblock is caught, so it still reaches `busy = false` and the
                        // Unblock buttons are enabled again.
                        runCatching {
                            // If this call throws, the fetch below is skipped and the shown list
                            // stays as it was.
                            unblockSender(context, em, b.id)
                            blocked = fetchBlockedSenders(context, em)
                        }
                        busy = false
                    }
                }) { Text(stringResource(R.string.action_unblock)) }
            }
        }
    }

    SectionGap()
    // The click passes a fixed settings address to onOpen, which decides how to open it.
    ManageRow(
        icon = Icons.Filled.Email,
        title = stringResource(R.string.people_contacts),
        subtitle = stringResource(R.string.people_manage_sub),
        onClick = { onOpen("https://mail.hub.example/u/0/settings") },
    )
}
