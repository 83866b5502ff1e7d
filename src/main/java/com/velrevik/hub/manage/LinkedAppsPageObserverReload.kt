package com.velrevik.hub.manage

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velrevik.core.accountpanel.OAuthConnection

// Reloads the connection list when the lifecycle observer fires.
internal class LinkedAppsPageObserverReload(
    private val email: String?,
    private val context: Context,
    private val connections: MutableState<List<OAuthConnection>>,
) { suspend operator fun invoke() = linkedAppsPageReload(email, context, connections) }
