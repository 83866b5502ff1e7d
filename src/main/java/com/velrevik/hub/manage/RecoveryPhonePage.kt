/*
 * Lets the user add, replace or remove the recovery phone through a small state machine held in
 * the string step: "idle" shows the current number with change and remove actions, "number"
 * collects a country and number and requests a code, and any other value shows the code entry
 * form. Each network call runs in the composition's coroutine scope. While it runs, busy disables
 * the controls and swaps the button label for a spinner. A failure lands in error, which is
 * rendered above every step. A successful removal or verification calls onChanged, and each action
 * does nothing while email is null.
 */
package com.velrevik.hub.manage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velrevik.core.accountpanel.PanelData
import com.velrevik.core.accountpanel.PhoneCountry
import com.velrevik.core.accountpanel.PhoneCountryCache
import com.velrevik.core.accountpanel.removePhone
import com.velrevik.core.accountpanel.sendPhoneCode
import com.velrevik.core.accountpanel.verifyPhoneCode
import com.velrevik.hub.R
import kotlinx.coroutines.launch

/** Add / replace / remove the recovery phone. A successful change/remove calls [onChanged]. */
@Composable
fun RecoveryPhonePage(data: PanelData, email: String?, onChanged: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val s = data.storage
    val userPhone = s?.recoveryPhone
    // True only when storage exists and its flag is true, so null storage or a null flag both read
    // as not verified.
    val verified = s?.recoveryPhoneVerified == true

    // The form state lives in remember, so it survives recomposition but starts fresh whenever the
    // page leaves composition.
    var countries by remember { mutableStateOf<List<PhoneCountry>>(emptyList()) }
    var country by remember { mutableStateOf<String?>(null) }
    var number by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // The when below treats every value other than "idle" and "number" as the code step.
    var step by remember { mutableStateOf("idle") } // idle | number | code
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Reloads the country list whenever email changes. A null email leaves whatever list is
    // already held, which starts empty.
    LaunchedEffect(email) { if (email != null) countries = PhoneCountryCache.get(context, email) }

    Spacer(Modifier.height(6.dp))
    // Shown only when a recovery phone is stored. For example, a stored "441234" is displayed as
    // "+441234 " followed by the verified or not-verified label.
    userPhone?.let {
        ManageRow(
            Icons.Filled.Phone, stringResource(R.string.sec_recovery_phone),
            "+$it " + stringResource(if (verified) R.string.sec_verified else R.string.hub_not_verified),
        )
    }
    // The error stays visible across step changes until one of the actions below clears it.
    error?.let { Text(it, color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(horizontal = 22.dp, vertical = 6.dp)) }

    when (step) {
        "idle" -> {
            // The title reads add or change depending on whether a phone exists. Tapping moves to
            // the number step and drops any old error.
            ManageRow(
                Icons.Filled.Phone,
                stringResource(if (userPhone == null) R.string.sec_add_recovery_phone else R.string.sec_change_number),
                stringResource(R.string.sec_whatsapp_confirm),
                onClick = { step = "number"; error = null },
            )
            // Removal is offered only when there is a number to remove.
            if (userPhone != null) {
                ManageRow(
                    Icons.Filled.Close, stringResource(R.string.sec_remove_recovery_phone),
                    stringResource(R.string.sec_lose_way_back),
                    onClick = {
                        if (email != null) { busy = true; scope.launch {
                            // removePhone reports success as a Boolean. On false, a localized
                            // retry message is shown and the step stays idle. busy is reset before
                            // either outcome.
                            val ok = removePhone(context, email, "recovery")
                            busy = false
                            if (ok) onChanged() else error = context.getString(R.string.err_remove_retry)
                        } }
                    },
                )
            }
        }
        "number" -> Column(Modifier.padding(horizontal = 22.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // PhoneField gets each value paired with its setter, and it is disabled while a
            // request is in flight.
            PhoneField(countries, country, { country = it }, number, { number = it }, !busy,
                stringResource(R.string.sec_recovery_number))
            Text(stringResource(R.string.field_country_hint),
                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Enabled only when idle, the number has non-blank text, and either a country is
                // picked or the number starts with "+". For example, "+44 20" with no country
                // passes, while "020" with no country stays disabled.
                Button(
                    enabled = !busy && number.isNotBlank() && (country != null || number.startsWith("+")),
                    onClick = {
                        if (email != null) { busy = true; error = null; scope.launch {
                            // A null result means the code was sent and the form advances.
                            // Otherwise the returned text is shown as the error.
                            val err = sendPhoneCode(context, email, number.trim(), country, "recovery")
                            busy = false
                            if (err == null) step = "code" else error = err
                        } }
                    },
                ) { if (busy) CircularProgressIndicator(Modifier.height(18.dp), strokeWidth = 2.dp)
                    else Text(stringResource(R.string.action_send_code)) }
                // Cancel returns to idle but keeps the typed number and country for the next
                // attempt.
                TextButton(enabled = !busy, onClick = { step = "idle"; error = null }) {
                    Text(stringResource(R.string.action_cancel)) }
            }
        }
        else -> Column(Modifier.padding(horizontal = 22.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.sec_whatsapp_code), style = MaterialTheme.typography.bodyMedium)
            OutlinedTextField(
                value = code, onValueChange = { code = it },
                label = { Text(stringResource(R.string.field_verification_code)) },
                singleLine = true, enabled = !busy, modifier = Modifier.fillMaxWidth(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Button(
                    enabled = !busy && code.isNotBlank(),
                    onClick = {
                        if (email != null) { busy = true; error = null; scope.launch {
                            // Verifies against the number and country still held from the number
                            // step, both trimmed the same way as when the code was sent.
                            val err = verifyPhoneCode(context, email, number.trim(), country, code.trim(), "recovery")
                            busy = false
                            // On success the number and code are cleared but the chosen country is
                            // kept.
                            if (err == null) { step = "idle"; number = ""; code = ""; onChanged() } else error = err
                        } }
                    },
                ) { if (busy) CircularProgressIndicator(Modifier.height(18.dp), strokeWidth = 2.dp)
                    else Text(stringResource(R.string.action_confirm)) }
                // Back clears only the code, so the number step reopens with the same number ready
                // to resend.
                TextButton(enabled = !busy, onClick = { step = "number"; code = ""; error = null }) {
                    Text(stringResource(R.string.action_back)) }
            }
        }
    }
}
