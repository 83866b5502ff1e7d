package com.velrevik.hub.manage

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velrevik.core.accountpanel.withPanelClient
import com.velrevik.core.auth.AppLocale
import com.velrevik.core.model.MfaOptions
import com.velrevik.hub.R
import com.velrevik.hub.signin.choices
import com.velrevik.hub.signin.mfaChoiceLabel
import io.ktor.client.call.body
import io.ktor.client.request.get
import java.util.Locale
import kotlinx.serialization.Serializable
import com.velrevik.core.accountpanel.R as PanelR

/** A place where the account is signed in. */
@Serializable
internal data class DeviceSession(val device: String? = null, val lastActiveAt: Long = 0L, val current: Boolean = false)

/** Rows to the pages under Security. */
@Composable
internal fun SecurityPage(onPage: (ManagePage) -> Unit) {
    Spacer(Modifier.height(6.dp))
    ManageRow(Icons.Filled.Lock, stringResource(ManagePage.TwoFactor.titleRes()), stringResource(R.string.sec_choose_signin), onClick = { onPage(ManagePage.TwoFactor) })
    ManageRow(Icons.Filled.Phone, stringResource(ManagePage.Devices.titleRes()), stringResource(R.string.sec_where_signed_in), onClick = { onPage(ManagePage.Devices) })
    ManageRow(Icons.Filled.AccountBox, stringResource(ManagePage.LinkedApps.titleRes()), stringResource(R.string.row_linked_apps_sub), onClick = { onPage(ManagePage.LinkedApps) })
}

/** Whether two-step sign-in is on, and with which methods; read-only. */
@Composable
internal fun TwoFactorPage(email: String) {
    val ctx = LocalContext.current
    var options by remember { mutableStateOf<MfaOptions?>(null) }
    LaunchedEffect(email) {
        options = runCatching { withPanelClient(ctx, email) { get("account/mfa").body<MfaOptions>() } }.getOrDefault(MfaOptions())
    }
    val choices = options?.choices().orEmpty()
    Spacer(Modifier.height(6.dp))
    PageState(loading = options == null, empty = choices.isEmpty(), emptyMsg = stringResource(R.string.hub_two_step_off)) {
        Text(stringResource(R.string.hub_two_step_on), Modifier.padding(horizontal = 22.dp, vertical = 8.dp), style = MaterialTheme.typography.titleSmall)
        choices.forEach { ManageRow(Icons.Filled.Check, mfaChoiceLabel(it), "") }
    }
}

/** The account's signed-in sessions; read-only. */
@Composable
internal fun DevicesPage(email: String) {
    val ctx = LocalContext.current
    var sessions by remember { mutableStateOf<List<DeviceSession>?>(null) }
    LaunchedEffect(email) {
        sessions = runCatching { withPanelClient(ctx, email) { get("account/sessions").body<List<DeviceSession>>() } }.getOrDefault(emptyList())
    }
    Spacer(Modifier.height(6.dp))
    PageState(loading = sessions == null, empty = sessions?.isEmpty() == true, emptyMsg = stringResource(R.string.sec_no_sessions)) {
        sessions.orEmpty().forEach { s ->
            val minutes = (System.currentTimeMillis() - s.lastActiveAt) / 60_000
            val seen = when {
                s.current -> stringResource(R.string.sec_this_device)
                minutes < 1 -> stringResource(R.string.hub_just_now)
                minutes < 60 -> stringResource(R.string.hub_mins_ago, minutes.toInt())
                minutes < 24 * 60 -> stringResource(R.string.hub_hours_ago, (minutes / 60).toInt())
                else -> stringResource(R.string.hub_days_ago, (minutes / (24 * 60)).toInt())
            }
            ManageRow(Icons.Filled.Phone, s.device ?: stringResource(R.string.sec_unknown_device), seen)
        }
    }
}

/** The languages the app comes in, by the account panel's flags. */
private val LANGUAGES = listOf(
    "ar" to PanelR.drawable.flag_ar, "de" to PanelR.drawable.flag_de, "el" to PanelR.drawable.flag_el,
    "en" to PanelR.drawable.flag_en, "fa" to PanelR.drawable.flag_fa, "fil" to PanelR.drawable.flag_fil,
    "fr" to PanelR.drawable.flag_fr, "it" to PanelR.drawable.flag_it, "ja" to PanelR.drawable.flag_ja,
    "nl" to PanelR.drawable.flag_nl, "ro" to PanelR.drawable.flag_ro, "ru" to PanelR.drawable.flag_ru,
    "sv" to PanelR.drawable.flag_sv, "tr" to PanelR.drawable.flag_tr, "uk" to PanelR.drawable.flag_uk,
    "ur" to PanelR.drawable.flag_ur, "vi" to PanelR.drawable.flag_vi, "zh-CN" to PanelR.drawable.flag_zh_cn,
    "zh-TW" to PanelR.drawable.flag_zh_tw,
)

/** Chooses the app's language; the activity is recreated in it. */
@Composable
internal fun LanguagePage() {
    val ctx = LocalContext.current
    val current = AppLocale.get(ctx)
    Spacer(Modifier.height(6.dp))
    LANGUAGES.forEach { (tag, flag) ->
        val locale = Locale.forLanguageTag(tag)
        Row(
            Modifier.fillMaxWidth().clickable { AppLocale.set(ctx, tag); (ctx as? Activity)?.recreate() }
                .padding(horizontal = 22.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(painterResource(flag), null, Modifier.size(28.dp, 20.dp))
            Text(
                locale.getDisplayName(locale).replaceFirstChar { it.uppercase(locale) },
                Modifier.weight(1f).padding(start = 18.dp), style = MaterialTheme.typography.bodyLarge,
            )
            if (tag == current) Icon(Icons.Filled.Check, null, tint = MaterialTheme.colorScheme.primary)
        }
    }
}
