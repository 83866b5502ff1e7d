/*
 * Turns an optional AuthError into display text; a resource outranks plain text.
 */
package com.velrevik.hub.signin

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
fun authErrorText(e: AuthError?): String? = when {
    e == null -> null
    e.res != null -> stringResource(e.res)
    else -> e.text
}
