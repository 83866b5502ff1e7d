/*
 * Draws a loading placeholder for a list: a vertically padded column of count identical rows, each
 * built from SkeletonBlock shapes standing in for an optional round avatar and two text lines.
 */
package com.velrevik.hub.manage

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velrevik.core.designsystem.components.SkeletonBlock

@Composable
internal fun RowSkeleton(
    count: Int = 3,
    showAvatar: Boolean = true,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        // A count of zero or less draws no rows, leaving only the 12dp of vertical padding.
        repeat(count) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (showAvatar) {
                    SkeletonBlock(modifier = Modifier.size(38.dp), shape = CircleShape)
                    Spacer(Modifier.width(14.dp))
                }
                // Weight 1f gives the text bars the row's width left after the avatar and spacer,
                // so the fractions below are of that remainder.
                Column(Modifier.weight(1f)) {
                    SkeletonBlock(modifier = Modifier.height(15.dp).fillMaxWidth(0.5f))
                    Spacer(Modifier.height(7.dp))
                    SkeletonBlock(modifier = Modifier.height(12.dp).fillMaxWidth(0.75f))
                }
            }
        }
    }
}
