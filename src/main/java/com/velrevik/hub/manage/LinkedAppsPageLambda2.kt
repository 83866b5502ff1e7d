package com.velrevik.hub.manage

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velrevik.core.accountpanel.OAuthConnection
import kotlinx.coroutines.CoroutineScope

/**
 * Confirm-dialog callback that forwards its captured values to linkedAppsPageConfirm. The email
 * may be null here, so that function has to deal with a missing email.
 */
internal class LinkedAppsPageLambda2(
    private val email: String?,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val connections: MutableState<List<OAuthConnection>>,
    private val context: Context,
    private val provider: String,
) : () -> Unit { override fun invoke() = linkedAppsPageConfirm(email, scope, busy, connections, context, provider) }
