package com.velrevik.core.accountpanel

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.velrevik.core.auth.VelrevikAccountManager
import com.velrevik.core.model.User
import com.velrevik.core.network.HttpClientFactory
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import kotlinx.serialization.Serializable

/** Base URL of the account service's account API. */
const val PANEL_API = "https://accounts.hub.example/api"

/** Runs [block] with a client that signs its calls with the token of the account [email]. */
suspend fun <T> withPanelClient(ctx: Context, email: String, block: suspend HttpClient.() -> T): T {
    // The token lambda is read for each request, so a token stored after the client is built is
    // still used. A null token sends no Authorization header.
    val client = HttpClientFactory.create(PANEL_API) { VelrevikAccountManager(ctx).tokenFor(email) }
    // A fresh client serves each block and is closed even when the block throws, so no client
    // outlives its call.
    return try { client.block() } finally { client.close() }
}

/** The signed-in account shown in the panel, with its uploaded photo if any. */
class PanelAccount(val user: User, val avatar: ImageBitmap? = null)

/** The account's plan and recovery data. */
@Serializable
data class PanelStorage(
    val plan: String? = null,
    val phone: String? = null,
    val recoveryEmails: List<String> = emptyList(),
    val recoveryPhone: String? = null,
    val recoveryPhoneVerified: Boolean = false,
)

/** What the panel shows; null parts are not loaded (yet). */
data class PanelData(val selected: PanelAccount? = null, val storage: PanelStorage? = null)

/**
 * Both fields are required, so a reply missing either one fails decoding and loadPanelData returns
 * an empty PanelData.
 */
@Serializable
private class AccountReply(val user: User, val storage: PanelStorage)

/** Loads the account [email]: profile, plan and recovery data, and photo. Empty on failure. */
suspend fun loadPanelData(ctx: Context, email: String): PanelData = runCatching {
    withPanelClient(ctx, email) {
        // A failure here empties the whole result. Profile and storage load together or not at
        // all.
        val reply = get("account").body<AccountReply>()
        // A failed or undecodable photo only leaves the avatar null and never fails the load.
        // decodeByteArray returns null for bytes it cannot read.
        val photo = runCatching { get("account/avatar").readRawBytes() }.getOrNull()
            ?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
        PanelData(PanelAccount(reply.user, photo), reply.storage)
    }
}.getOrDefault(PanelData())

/** The account's photo in a circle, or its initials when it has none. */
@Composable
fun PanelAvatar(account: PanelAccount, size: Dp) {
    // The photo and the initials share one clipped modifier, so both fill the same circle.
    val modifier = Modifier.size(size).clip(CircleShape)
    val photo = account.avatar
    if (photo != null) {
        Image(photo, account.user.displayName, modifier, contentScale = ContentScale.Crop)
    } else {
        Box(modifier.background(MaterialTheme.colorScheme.primary), contentAlignment = Alignment.Center) {
            // Initials come from the first two non-blank words, so "ada  mae lovelace" gives "AM".
            // A blank name falls back to the email's first letter.
            val initials = account.user.displayName.split(' ').filter { it.isNotBlank() }.take(2)
                .joinToString("") { it.take(1).uppercase() }.ifEmpty { account.user.email.take(1).uppercase() }
            // The text is 40% of the circle, so a 40.dp circle gets 16.sp text.
            Text(initials, color = MaterialTheme.colorScheme.onPrimary, fontSize = (size.value * 0.4f).sp)
        }
    }
}

/** The display name of a plan id. */
@Composable
fun planLabel(plan: String): String =
    if (plan == "basic") stringResource(R.string.panel_plan_basic) else plan.replaceFirstChar { it.uppercase() }

/** Whether this build hides purchases (plans and wallet). */
@Composable
fun purchasesHidden(): Boolean = LocalContext.current.resources.getBoolean(R.bool.velrevik_hide_purchases)
