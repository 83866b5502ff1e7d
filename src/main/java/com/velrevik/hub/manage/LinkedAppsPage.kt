/*
 * Shows the linked OAuth providers for an account, lets the user disconnect one after a
 * confirmation dialog, and offers connect rows for providers not yet linked. The connection list
 * lives in Compose state and is reloaded whenever the email changes and each time the screen
 * resumes. A shared busy flag is set before a disconnect or connect starts and blocks starting
 * another while it stays set. Errors from either action go into one message shown below the rows.
 */
package com.velrevik.hub.manage

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.velrevik.core.accountpanel.OAuthConnection
import com.velrevik.core.accountpanel.disconnectProvider
import com.velrevik.core.accountpanel.fetchConnections
import com.velrevik.hub.R
import kotlinx.coroutines.launch

/** Humanises the provider id for display ("google" -> "Google"). */
private fun providerName(id: String): String = when (id) {
    "google" -> "Google"
    "twitter" -> "X"
    "discord" -> "Discord"
    else -> id.replaceFirstChar { it.uppercase() }
}

@Composable
fun LinkedAppsPage(email: String?, onOpen: (String) -> Unit) {
    val ctx: Context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null means not loaded yet, so PageState shows loading; an empty list means loaded with
    // nothing linked.
    val connections = remember { mutableStateOf<List<OAuthConnection>?>(null) }
    val busy = remember { mutableStateOf(false) }
    // The provider pending the disconnect confirmation, or null when closed.
    val confirmDisconnect = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }

    // With no email there is nothing to fetch, so the list becomes empty and the page shows the
    // empty message, not an endless loading state.
    suspend fun reload() {
        connections.value = if (email == null) emptyList() else fetchConnections(ctx, email)
    }

    // Fetch once per signed-in identity.
    LaunchedEffect(email) {
        reload()
    }

    // Re-fetch whenever the screen is resumed.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keying on email re-registers the observer with a reload that captures the current email;
    // without it, resumes would keep fetching for the old one.
    DisposableEffect(lifecycle, email) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // The observer callback cannot suspend, so the reload runs in the composition's
                // scope.
                scope.launch { reload() }
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    // The dialog exists only while a provider is pending; every button and dismissal sets it back
    // to null.
    confirmDisconnect.value?.let { provider ->
        AlertDialog(
            onDismissRequest = { confirmDisconnect.value = null },
            title = { Text(stringResource(R.string.hub_disconnect_title, providerName(provider))) },
            text = { Text(stringResource(R.string.hub_disconnect_warning, providerName(provider))) },
            confirmButton = {
                TextButton(onClick = {
                    if (email != null && !busy.value) {
                        busy.value = true
                        error.value = null
                        // The dialog closes at once while the disconnect continues in the
                        // background.
                        scope.launch {
                            // A failed disconnect leaves the list as it is and shows an error.
                            runCatching { disconnectProvider(ctx, email, provider) }
                                .onSuccess { reload() }
                                .onFailure { error.value = ctx.getString(R.string.err_didnt_work) }
                            // Busy is cleared after success or failure alike, so rows accept taps
                            // again.
                            busy.value = false
                        }
                    }
                    confirmDisconnect.value = null
                }) { Text(stringResource(R.string.action_disconnect)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmDisconnect.value = null }) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
        )
    }

    Spacer(Modifier.height(6.dp))
    PageState(
        loading = connections.value == null,
        empty = connections.value?.isEmpty() == true,
        emptyMsg = stringResource(R.string.link_none),
    ) {
        // While loading the list is null, so nothing is drawn here.
        connections.value.orEmpty().forEach { c ->
            val subtitle = (c.accountId ?: "").ifBlank { stringResource(R.string.link_connected) }
            // A tap only opens the confirmation and is ignored while an action is running.
            ManageRow(
                icon = Icons.Filled.Link,
                title = providerName(c.provider),
                subtitle = subtitle,
                trailingGlyph = "Disconnect",
                onClick = { if (!busy.value) confirmDisconnect.value = c.provider },
            )
        }
    }
    Spacer(Modifier.height(8.dp))
    // Offer connecting each provider not already linked.
    val linked = connections.value.orEmpty().map { it.provider }.toSet()
    // For example, if only "google" is linked, connect rows appear for "twitter" and "discord"; a
    // linked provider outside this list appears only in the upper list.
    listOf("google", "twitter", "discord").filterNot { it in linked }.forEach { provider ->
        ManageRow(
            icon = Icons.Filled.Add,
            title = stringResource(R.string.hub_connect_provider, providerName(provider)),
            subtitle = stringResource(R.string.hub_connect_provider_sub, providerName(provider)),
            onClick = {
                if (email != null && !busy.value) {
                    busy.value = true
                    error.value = null
                    scope.launch {
                        // The busy and error holders are passed in so the connect step can update
                        // them itself; this handler never clears busy.
                        connectProvider(ctx, email, provider, busy, error)
                    }
                }
            },
        )
    }
    // Shows only the latest error, which each new disconnect or connect clears before it starts.
    error.value?.let {
        Text(
            it,
            modifier = Modifier.padding(horizontal = 22.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
