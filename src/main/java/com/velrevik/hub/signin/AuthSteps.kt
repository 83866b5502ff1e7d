/*
 * Composable input steps for a multi-step sign-in and registration flow. The step composables take
 * their current values from an AuthUiState and report every edit through callbacks, so they hold
 * no state and the caller decides which step is shown. The email and username fields lowercase
 * text before passing it on, and the password fields mask what is typed. OAuthButtons draws a
 * labelled separator followed by one button per entry in PROVIDERS.
 */
package com.velrevik.hub.signin

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AssistChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.velrevik.hub.R

/**
 * List order sets the button order from top to bottom. The first argument is the id handed to
 * onProvider, and the second is the text shown on the button. Only the entry with tintToForeground
 * set gets its icon recoloured.
 */
private val PROVIDERS = listOf(
    Provider("google", "Google", R.drawable.ic_provider_google),
    Provider("twitter", "X", R.drawable.ic_provider_x, tintToForeground = true),
    Provider("discord", "Discord", R.drawable.ic_provider_discord),
)

// Email-style keyboard without autocorrect or auto-capitalisation.
private val addressKeyboard = KeyboardOptions(
    capitalization = KeyboardCapitalization.None,
    autoCorrectEnabled = false,
    keyboardType = KeyboardType.Email,
)

@Composable
fun EmailStep(state: AuthUiState, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = state.email,
        onValueChange = { onChange(it.lowercase()) },
        label = { Text(stringResource(R.string.field_email)) },
        supportingText = { Text(stringResource(R.string.hub_email_supporting)) },
        singleLine = true,
        keyboardOptions = addressKeyboard,
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
fun OAuthButtons(enabled: Boolean, onProvider: (String) -> Unit) {
    // The two dividers both use weight(1f), so they split the width left over after the label
    // equally. This keeps the label centred between them.
    Row(
        Modifier.fillMaxWidth().padding(top = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HorizontalDivider(Modifier.weight(1f))
        Text(
            stringResource(R.string.hub_or_continue_with),
            Modifier.padding(horizontal = 12.dp),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        HorizontalDivider(Modifier.weight(1f))
    }
    // The buttons are emitted after the Row, into the caller's layout, so they stack however that
    // parent arranges its children. A single enabled flag turns all of them on or off together.
    PROVIDERS.forEach { provider ->
        OutlinedButton(
            onClick = { onProvider(provider.id) },
            enabled = enabled,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The content description is null because the text beside the icon already names the
            // provider.
            Image(
                painterResource(provider.icon),
                null,
                Modifier.size(18.dp),
                colorFilter = if (provider.tintToForeground) {
                    // Tinting with onSurface makes this icon follow the theme's text colour. Icons
                    // with null keep the colours from their drawable.
                    ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
                } else {
                    null
                },
            )
            // The provider label is formatted into the string resource, for example "Discord".
            Text(
                stringResource(R.string.hub_continue_with_provider, provider.label),
                Modifier.padding(start = 10.dp),
            )
        }
    }
}

@Composable
fun PasswordStep(state: AuthUiState, onChange: (String) -> Unit, onBackToEmail: () -> Unit) {
    // The chip shows the email with outer spaces trimmed for display only, since state.email
    // itself is not changed. Tapping it calls onBackToEmail.
    AssistChip(onClick = onBackToEmail, label = { Text(state.email.trim()) })
    OutlinedTextField(
        value = state.password,
        onValueChange = onChange,
        label = { Text(stringResource(R.string.field_password)) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * The Number keyboard only picks which keyboard appears. onChange gets whatever text arrives, with
 * no digit filtering or length limit here.
 */
@Composable
fun CodeStep(state: AuthUiState, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = state.code,
        onValueChange = onChange,
        label = { Text(stringResource(R.string.field_verification_code)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
fun RegisterNameStep(state: AuthUiState, onFirst: (String) -> Unit, onLast: (String) -> Unit) {
    OutlinedTextField(
        value = state.firstName,
        onValueChange = onFirst,
        label = { Text(stringResource(R.string.field_first_name)) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = state.lastName,
        onValueChange = onLast,
        label = { Text(stringResource(R.string.field_last_name_opt)) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
fun RegisterAccountStep(state: AuthUiState, onUsername: (String) -> Unit, onPassword: (String) -> Unit) {
    // The username is lowercased like the email. The suffix is shown only as decoration and is
    // never part of the value sent to onUsername.
    OutlinedTextField(
        value = state.regUsername,
        onValueChange = { onUsername(it.lowercase()) },
        label = { Text(stringResource(R.string.field_username)) },
        supportingText = { Text(stringResource(R.string.hub_username_hint)) },
        suffix = { Text("@mail.example") },
        singleLine = true,
        keyboardOptions = addressKeyboard,
        modifier = Modifier.fillMaxWidth(),
    )
    // The supporting text is only a hint. No length check happens here, so every edit goes
    // straight to onPassword.
    OutlinedTextField(
        value = state.regPassword,
        onValueChange = onPassword,
        label = { Text(stringResource(R.string.field_password)) },
        supportingText = { Text(stringResource(R.string.hub_at_least_8)) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        modifier = Modifier.fillMaxWidth(),
    )
}
