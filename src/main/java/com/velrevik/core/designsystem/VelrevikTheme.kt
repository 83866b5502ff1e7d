/*
 * Supplies the apps' Material theme: a light scheme whose primary is Brand, or a dark scheme with
 * its own primary when the system is in dark mode.
 */
package com.velrevik.core.designsystem

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val Brand = Color(0xFF2F5BD3)

/** The Velrevik apps' Material theme, following the system's dark setting. */
@Composable
fun VelrevikTheme(content: @Composable () -> Unit) {
    // Only primary is overridden; every other colour role keeps the default of the light or dark
    // scheme.
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) darkColorScheme(primary = Color(0xFFB3C5FF)) else lightColorScheme(primary = Brand),
        content = content,
    )
}
