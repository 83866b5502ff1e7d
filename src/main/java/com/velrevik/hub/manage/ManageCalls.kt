/*
 * Runs the account edits of the management pages against the account API, each through a client
 * signed with the account's token. writePrefs and uploadAvatar throw when a call is refused,
 * leaving the reaction to the caller. connectProvider reports its outcome through the caller's
 * state holders. The two dialogs run their save in a coroutine and stay open with an error message
 * until the save works.
 */
package com.velrevik.hub.manage

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.velrevik.core.accountpanel.PANEL_API
import com.velrevik.core.accountpanel.postJson
import com.velrevik.core.accountpanel.withPanelClient
import com.velrevik.core.model.User
import com.velrevik.core.network.HttpClientFactory
import com.velrevik.hub.R
import com.velrevik.hub.signin.OAuthSession
import io.ktor.client.call.body
import io.ktor.client.request.patch
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** Saves the account's recovery emails; throws when the service refuses. */
suspend fun writePrefs(ctx: Context, email: String, recoveryEmails: List<String>) {
    withPanelClient(ctx, email) {
        patch("account/recovery") {
            contentType(ContentType.Application.Json)
            // The body carries the whole list under recoveryEmails and no other field; an empty
            // list is sent as an empty JSON array.
            setBody(JsonObject(mapOf("recoveryEmails" to JsonArray(recoveryEmails.map(::JsonPrimitive)))))
        }
    }
}

/** Uploads the edited photo as the account's avatar; throws when the service refuses. */
suspend fun uploadAvatar(ctx: Context, email: String, jpeg: ByteArray) {
    withPanelClient(ctx, email) {
        // The bytes are sent raw with a JPEG content type rather than as JSON. Any non-success
        // status throws ApiException from the client's response validator.
        put("account/avatar") { contentType(ContentType.Image.JPEG); setBody(jpeg) }
    }
}

/**
 * Opens the browser link flow that connects [provider] to the account, remembering the account so
 * that the return (SignInActivity's link result) lands on its linked-apps page.
 */
suspend fun connectProvider(
    ctx: Context,
    email: String,
    provider: String,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // A refused ticket call, a reply without a ticket (the !! throws) or a failed launch all end
    // in the same start-failed message.
    runCatching {
        // The ticket is fetched with the account's token and passed in the start URL; it is the
        // only reference to the account that this URL carries.
        val ticket = withPanelClient(ctx, email) {
            postJson("account/connections/$provider/ticket", JsonObject(emptyMap())).body<JsonObject>()
        }["ticket"]!!.jsonPrimitive.content
        val url = android.net.Uri.parse(HttpClientFactory.apiUrl("$PANEL_API/auth/oauth/$provider/start")).buildUpon()
            .appendQueryParameter("intent", "link")
            .appendQueryParameter("client", "android")
            .appendQueryParameter("ticket", ticket)
            .build().toString()
        // The link context is stored before the launch, so it is already in place when the browser
        // flow returns.
        OAuthSession.rememberLinkContext(ctx, null, email)
        OAuthSession.launch(ctx, url)
    }.onFailure { error.value = ctx.getString(R.string.err_connect_start) }
    // busy is cleared whether the start worked or failed.
    busy.value = false
}

/** Edits the account's first and last name. */
@Composable
internal fun RenameDialog(user: User, email: String, onDismiss: () -> Unit, onDone: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The display name splits at its first space: "A B C" gives first "A" and last "B C". A name
    // with no space fills only the first field.
    var first by remember { mutableStateOf(user.displayName.substringBefore(' ')) }
    var last by remember { mutableStateOf(user.displayName.substringAfter(' ', "")) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.hub_name)) },
        text = {
            Column {
                OutlinedTextField(first, { first = it }, singleLine = true, label = { Text(stringResource(R.string.field_first_name)) })
                OutlinedTextField(last, { last = it }, singleLine = true, label = { Text(stringResource(R.string.field_last_name)) })
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(enabled = !busy && first.isNotBlank(), onClick = {
                busy = true
                scope.launch {
                    // Both parts are trimmed before sending, and the last name may be empty.
                    val ok = runCatching {
                        withPanelClient(ctx, email) {
                            postJson("account/name", buildJsonObject { put("firstName", first.trim()); put("lastName", last.trim()) })
                        }
                    }.isSuccess
                    busy = false
                    // On success, onDone runs before onDismiss so the caller can reload. On
                    // failure the dialog stays open, keeping the typed text.
                    if (ok) { onDone(); onDismiss() } else error = ctx.getString(R.string.err_didnt_save)
                }
            }) { Text(stringResource(R.string.action_save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}

/** Edits one value; [save] stores it and tells whether that worked. */
@Composable
internal fun EditFieldDialog(
    title: String,
    initial: String,
    label: String,
    onDone: () -> Unit,
    save: suspend (String) -> Boolean,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember has no key, so a later change to initial does not reset the field while the dialog
    // stays composed.
    var value by remember { mutableStateOf(initial) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDone,
        title = { Text(title) },
        text = {
            Column {
                OutlinedTextField(value, { value = it }, singleLine = true, label = { Text(label) })
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(enabled = !busy, onClick = {
                busy = true
                scope.launch {
                    // The trimmed value goes to save, and a blank value is allowed here, unlike in
                    // the rename dialog. save must return false rather than throw, because only a
                    // false result becomes the error message.
                    val ok = save(value.trim())
                    busy = false
                    // onDone is also the dismiss and cancel path, so the caller cannot tell a save
                    // from a cancel through it.
                    if (ok) onDone() else error = ctx.getString(R.string.err_save_value)
                }
            }) { Text(stringResource(R.string.action_save)) }
        },
        dismissButton = { TextButton(onClick = onDone) { Text(stringResource(R.string.action_cancel)) } },
    )
}
