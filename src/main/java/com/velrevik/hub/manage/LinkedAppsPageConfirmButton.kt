package com.velrevik.hub.manage

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velrevik.core.accountpanel.OAuthConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs the disconnect only when an email is present.
 */
@Composable
internal fun LinkedAppsPageConfirmButton(
    email: String?,
    scope: CoroutineScope,
    context: Context,
    provider: String,
    busy: MutableState<Boolean>,
    connections: MutableState<List<OAuthConnection>>,
    confirming: MutableState<String?>,
) {
    TextButton(
        onClick = {
            if (email != null) {
                // Busy is set before the coroutine starts and only cleared by
                // LinkedAppsPageDisconnect after the reload. A null email does nothing and leaves
                // busy unchanged.
                busy.value = true
                scope.launch { LinkedAppsPageDisconnect(context = context, email = email, provider = provider, connections = connections, busy = busy, confirming = confirming).invoke() }
            }
        },
        content = { Text("Disconnect") },
    )
}
