/*
 * A phone-number input: a row with a tappable dial-code box and a free-text number field, plus a
 * modal, searchable country picker. PhoneField keeps only an `open` flag. Tapping the box sets it,
 * which composes CountryPickerDialog. Picking a row reports the ISO through onCountry and closes
 * the dialog, while dismissing just closes it. The chosen country and the number text both live
 * with the caller and come back in as selectedIso and number. The dialog's search text is
 * remembered inside the dialog, so it resets each time the dialog opens.
 */
package com.velrevik.hub.manage

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.velrevik.core.accountpanel.PhoneCountry
import com.velrevik.hub.R

/**
 * Phone input: a dial-code selector plus a local-number field. The selector shows the selected
 * country's flag + dial code and opens a searchable picker of the catalogue.
 *
 * [selectedIso] is the ISO code of the chosen country (no match ⇒ a placeholder is shown).
 * [onCountry] receives the newly-picked country ISO; [onNumber] the local part exactly as typed.
 */
@Composable
fun PhoneField(
    countries: List<PhoneCountry>,
    selectedIso: String?,
    onCountry: (String) -> Unit,
    number: String,
    onNumber: (String) -> Unit,
    enabled: Boolean = true,
    label: String = stringResource(R.string.field_phone_number),
) {
    // Plain remember, so the flag survives recomposition but not a configuration change.
    var open by remember { mutableStateOf(false) }
    // Null when selectedIso is null or matches no entry. If several entries share an ISO, the
    // first one wins.
    val current = countries.firstOrNull { it.iso == selectedIso }

    // Picking a country does not change the box by itself. The caller must pass the picked ISO
    // back as selectedIso before the new flag and code appear.
    if (open) {
        CountryPickerDialog(
            countries = countries,
            selected = selectedIso,
            onPick = {
                onCountry(it)
                open = false
            },
            onDismiss = { open = false },
        )
    }

    // The selector has a fixed 112dp width and the text field takes the rest through weight(1f).
    // The selector is not clickable when the field is disabled or the country list is empty, so
    // the picker never opens with nothing to show.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        /* The dial-code selector — flag + +cc; taps open the searchable picker dialog. */
        Box(
            modifier =
                Modifier
                    .width(112.dp)
                    .height(56.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable(enabled = enabled && countries.isNotEmpty()) { open = true },
            contentAlignment = Alignment.Center,
        ) {
            // The dial code is stored without a plus and one is added here, so a dial of "44"
            // shows as "+44". With no match, a fixed placeholder and a dash are shown.
            Text(
                text = if (current != null) "${current.flag}  +${current.dial}" else "\uD83C\uDF10  —",
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // Every edit goes straight to onNumber with nothing filtered out. KeyboardType.Phone only
        // picks the keyboard and does not stop other characters from being pasted or typed.
        OutlinedTextField(
            value = number,
            onValueChange = onNumber,
            modifier = Modifier.weight(1f),
            label = { Text(label) },
            singleLine = true,
            enabled = enabled,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        )
    }
}

/** The searchable list of the catalogue; filters by name / dial code / ISO as the user types. */
@Composable
private fun CountryPickerDialog(
    countries: List<PhoneCountry>,
    selected: String?,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    var query by remember { mutableStateOf("") }
    // The filter is recomputed only when the query or the list changes, not on every
    // recomposition.
    val filtered =
        remember(query, countries) {
            // Trimmed and lowercased, so a blank or whitespace-only query shows the whole list.
            val q = query.trim().lowercase()
            if (q.isEmpty()) {
                countries
            } else {
                // One leading plus is stripped for the dial test, so "+1" and "1" both match every
                // dial starting with 1. A lone "+" leaves an empty prefix and matches every
                // country.
                val digits = q.removePrefix("+")
                countries.filter {
                    // Names match on any substring, the ISO only on whole equality, and the dial
                    // only as a prefix. For example, "us" matches the ISO "us" plus any name
                    // containing "us".
                    it.name.lowercase().contains(q) ||
                        it.iso.lowercase() == q ||
                        it.dial.startsWith(digits)
                }
            }
        }
    // The only button closes the dialog without a pick. A tap outside or Back also calls
    // onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_close)) } },
        title = { Text(stringResource(R.string.field_country)) },
        text = {
            Column {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.field_search_country)) },
                    singleLine = true,
                )
                // The height is capped at 360dp so a long list scrolls inside the dialog.
                LazyColumn(modifier = Modifier.heightIn(max = 360.dp).padding(top = 8.dp)) {
                    // ISOs serve as item keys, so they must be unique in the list, because
                    // LazyColumn rejects duplicate keys.
                    items(filtered, key = { it.iso }) { c ->
                        Row(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .clickable { onPick(c.iso) }
                                    .padding(vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            Text(c.flag, style = MaterialTheme.typography.bodyLarge)
                            // The currently selected country is marked only by a semi-bold name.
                            Text(
                                c.name,
                                modifier = Modifier.weight(1f).padding(start = 12.dp),
                                fontWeight = if (c.iso == selected) FontWeight.SemiBold else FontWeight.Normal,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            Text(
                                "+${c.dial}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }
            }
        },
    )
}
