package com.velrevik.hub.manage

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import com.velrevik.core.accountpanel.OAuthConnection
import kotlinx.coroutines.CoroutineScope

// Disposable effect that ties the connection list to the page's lifecycle.
internal class LinkedAppsPageLambda0(
    private val lifecycle: Lifecycle,
    private val scope: CoroutineScope,
    private val email: String?,
    private val context: Context,
    private val connections: MutableState<List<OAuthConnection>>,
) : (DisposableEffectScope) -> DisposableEffectResult { override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult = linkedAppsPageLifecycleEffect(lifecycle, scope, email, context, connections, effectScope) }
