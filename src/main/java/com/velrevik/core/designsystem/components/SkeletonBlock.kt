/*
 * Draws a flat placeholder shape in the surface-variant colour for content that is still loading.
 */
package com.velrevik.core.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** A placeholder block drawn where content is still loading. */
@Composable
fun SkeletonBlock(modifier: Modifier = Modifier, shape: Shape = RoundedCornerShape(4.dp)) {
    // Clipping comes before the background so the fill takes the shape. The Box has no content, so
    // its size comes only from the modifier and the parent's constraints.
    Box(modifier.clip(shape).background(MaterialTheme.colorScheme.surfaceVariant))
}
