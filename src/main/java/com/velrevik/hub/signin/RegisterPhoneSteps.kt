/*
 * Renders the two phone-registration screens in Compose: first choosing a country and typing a
 * phone number, then entering the verification code that was sent. Both steps read everything from
 * AuthUiState and report each edit or tap through callbacks. The caller must feed the updated
 * state back in for the fields and the selected country to change. The only local state is whether
 * the country menu is open.
 */
package com.velrevik.hub.signin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.velrevik.core.network.dto.PhoneCountryDto
import com.velrevik.hub.R

@Composable
fun RegisterPhoneStep(
    state: AuthUiState,
    onCountry: (String) -> Unit,
    onPhone: (String) -> Unit,
) {
    // This is null when regCountry matches no iso in regCountries, including when the list is
    // empty. In that case the placeholder suggests a full international number and the picker
    // shows a globe with a dash.
    val selected = state.regCountries.firstOrNull { it.iso == state.regCountry }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // The busy flag disables only the picker here; the phone field stays editable.
        CountryPicker(state.regCountries, selected, onCountry, !state.busy)
        OutlinedTextField(
            value = state.regPhone, onValueChange = onPhone,
            label = { Text(stringResource(R.string.field_phone)) },
            placeholder = { Text(if (selected != null) "70 123 45 67" else "+46 70 123 45 67") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true, modifier = Modifier.fillMaxWidth(),
        )
    }
    Text(stringResource(R.string.reg_phone_note), style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun CountryPicker(
    countries: List<PhoneCountryDto>,
    selected: PhoneCountryDto?,
    onPick: (String) -> Unit,
    enabled: Boolean,
) {
    // Held with remember, so the menu stays open across recompositions but closes if the picker
    // leaves the composition.
    var open by remember { mutableStateOf(false) }
    // The button is also disabled for an empty country list, so an empty menu never opens.
    OutlinedButton(
        onClick = { open = true }, enabled = enabled && countries.isNotEmpty(),
        modifier = Modifier.width(112.dp),
    ) {
        Text(if (selected != null) "${selected.flag} +${selected.dial}" else "🌐 —")
    }
    DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
        countries.forEach { c ->
            DropdownMenuItem(
                text = { Text("${c.flag} ${c.iso} +${c.dial}") },
                onClick = { onPick(c.iso); open = false },
            )
        }
    }
}

@Composable
fun RegisterCodeStep(
    state: AuthUiState,
    onCode: (String) -> Unit,
    onResend: () -> Unit,
    onChangeNumber: () -> Unit,
) {
    Text(stringResource(R.string.reg_code_sent, state.regSentTo))
    OutlinedTextField(
        value = state.regCode,
        onValueChange = { onCode(it.filter(Char::isDigit).take(8)) },
        label = { Text(stringResource(R.string.field_verification_code)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        singleLine = true, modifier = Modifier.fillMaxWidth(),
    )
    // Both actions are disabled while busy, which blocks repeat taps until the flag clears.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        TextButton(onResend, enabled = !state.busy) { Text(stringResource(R.string.reg_resend)) }
        TextButton(onChangeNumber, enabled = !state.busy) { Text(stringResource(R.string.reg_change_number)) }
    }
}
