package com.velrevik.hub.manage

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velrevik.core.accountpanel.OAuthConnection
import com.velrevik.core.accountpanel.disconnectProvider

// Disconnects the provider, reloads the list, then clears the busy and confirmation state.
internal class LinkedAppsPageDisconnect(
    private val context: Context,
    private val email: String,
    private val provider: String,
    private val connections: MutableState<List<OAuthConnection>>,
    private val busy: MutableState<Boolean>,
    private val confirming: MutableState<String?>,
) { suspend operator fun invoke() { disconnectProvider(context, email, provider); linkedAppsPageReload(email, context, connections); busy.value = false; confirming.value = null } }
