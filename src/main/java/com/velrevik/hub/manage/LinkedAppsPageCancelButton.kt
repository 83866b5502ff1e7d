package com.velrevik.hub.manage

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Cancelling only clears the confirmation target. Busy and the connection list are left as they
 * are.
 */
@Composable
internal fun LinkedAppsPageCancelButton(confirming: MutableState<String?>) {
    TextButton(
        onClick = { confirming.value = null },
        content = { Text("Cancel") },
    )
}
