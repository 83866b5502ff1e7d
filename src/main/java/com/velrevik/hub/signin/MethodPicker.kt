/*
 * Renders a list of tappable outlined cards, one for each entry returned by options.choices(), and
 * passes the tapped MfaChoice back through onChoose. Each card gets its icon from the choice's
 * variant and its text from mfaChoiceLabel. Adding an MfaChoice variant therefore means updating
 * both the icon mapping here and the label function. The composable holds no state of its own, so
 * acting on the selection is left to the caller.
 */
package com.velrevik.hub.signin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velrevik.core.model.MfaOptions

/** One outlined card per available second-factor method; tapping a card
 *  reports that method through [onChoose]. */
@Composable
fun MethodPicker(options: MfaOptions, onChoose: (MfaChoice) -> Unit) {
    // The order of choices() sets the order of the cards on screen, and an empty result renders
    // nothing at all.
    for (choice in options.choices()) {
        // The click lambda captures this iteration's choice, so each card reports its own method
        // rather than the last one in the loop.
        OutlinedCard(
            onClick = { onChoose(choice) },
            modifier = Modifier.fillMaxWidth(),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This when is an expression over a sealed interface, so it must stay exhaustive;
                // a new MfaChoice variant will not compile here until it is given an icon.
                val icon = when (choice) {
                    is MfaChoice.App -> Icons.Filled.Refresh
                    is MfaChoice.Backup -> Icons.Filled.Lock
                    is MfaChoice.Email -> Icons.Filled.Email
                    is MfaChoice.Phone -> Icons.Filled.Phone
                }
                // A null contentDescription leaves the icon out of accessibility output, and the
                // Text beside it describes the row instead.
                Icon(
                    icon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                // The 12dp start padding separates the label from the 20dp icon.
                Text(
                    mfaChoiceLabel(choice),
                    modifier = Modifier.padding(start = 12.dp),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    }
}
