/*
 * Renders the family-sharing panel for one account email, picking one of four states from a
 * fetched FamilyOverview: still loading, an invite awaiting a reply, no family yet, or an existing
 * family. Every action button goes through one helper, which posts a named action with a JSON
 * body, shows a result notice and then refetches the overview. The screen therefore always redraws
 * from server data instead of editing local state. A shared busy flag disables the action buttons
 * while a request is in flight.
 */
package com.velrevik.hub.manage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velrevik.core.accountpanel.FamilyOverview
import com.velrevik.core.accountpanel.familyAction
import com.velrevik.core.accountpanel.fetchFamily
import com.velrevik.core.accountpanel.purchasesHidden
import com.velrevik.hub.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/** The user's own family: a pending invite to join, a prompt to start a family
 *  (or see plans), or the family roster with owner or member actions. */
@Composable
fun FamilyPage(email: String, onOpen: (String) -> Unit) {
  val ctx = LocalContext.current
  val scope = rememberCoroutineScope()
  // Null means the overview has not arrived yet, and the skeleton is drawn in its place.
  var data by remember { mutableStateOf<FamilyOverview?>(null) }
  var busy by remember { mutableStateOf(false) }
  var notice by remember { mutableStateOf<String?>(null) }
  var inviteEmail by remember { mutableStateOf("") }

  // The fetch runs in the composition's coroutine scope and does not reset data to null, so the
  // previous overview stays on screen until the new one replaces it.
  fun reload(): Job = scope.launch { data = fetchFamily(ctx, email) }
  // The body defaults to empty for create, disband and leave. busy is set before launching, so the
  // next recomposition disables the buttons and blocks a second tap on the same action.
  fun act(action: String, body: Map<String, JsonElement> = emptyMap(), done: String? = null) {
    busy = true; scope.launch {
      val ok = familyAction(ctx, email, action, body)
      // busy is cleared before the refetch starts, so the buttons come back while the reload is
      // still pending.
      busy = false
      // On success the notice becomes done. Decline passes no done, so a successful decline clears
      // any earlier notice to null. Any failure shows one generic error string.
      notice = if (ok) done else ctx.getString(R.string.err_didnt_work)
      // The reload runs whether or not the action succeeded, so the view matches the server's
      // state either way.
      reload()
    }
  }
  // Keyed on email, so the first load runs on entry and runs again whenever the email changes.
  LaunchedEffect(email) { data = fetchFamily(ctx, email) }

  // The value is copied into a local val so the null checks below can smart-cast it, which the
  // delegated var does not allow.
  val d = data
  Column(Modifier.padding(horizontal = 24.dp, vertical = 10.dp)) {
    notice?.let { Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium); Spacer(Modifier.height(8.dp)) }
    when {
      // Branch order matters: the invite branch needs family to be null, so a user already in a
      // family who has pending invites sees the roster instead.
      d == null -> RowSkeleton(count = 2)
      // Has a pending invite and not in a family.
      d.myInvites.isNotEmpty() && d.family == null -> {
        // Only the first invite is shown. Any others appear one by one as each is answered and the
        // overview reloads.
        val inv = d.myInvites.first()
        // The inviter label falls back from owner_name to owner_email to a localized "someone".
        Text("${inv.owner_name ?: inv.owner_email ?: stringResource(R.string.label_someone)} invited you to their family", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text(stringResource(R.string.hub_family_join_hint), Modifier.padding(top = 6.dp),
          color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(14.dp))
        Row(verticalAlignment = Alignment.Top) {
          Button(onClick = { act("respond", mapOf("inviteId" to JsonPrimitive(inv.id), "accept" to JsonPrimitive(true)), done = ctx.getString(R.string.fam_welcome)) }, enabled = !busy) { Text(stringResource(R.string.action_accept)) }
          TextButton(onClick = { act("respond", mapOf("inviteId" to JsonPrimitive(inv.id), "accept" to JsonPrimitive(false))) }, modifier = Modifier.padding(start = 8.dp), enabled = !busy) { Text(stringResource(R.string.action_decline)) }
        }
      }
      d.family == null -> {
        Text(stringResource(R.string.fam_share_hint), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text(stringResource(R.string.hub_family_invite_hint), Modifier.padding(top = 6.dp),
          color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(14.dp))
        // eligible decides between offering to create a family and showing the plans hint.
        if (d.eligible) Button(onClick = { act("create", done = ctx.getString(R.string.fam_created)) }, enabled = !busy) { Text(stringResource(R.string.fam_setup)) }
        else {
          Text(stringResource(R.string.fam_plans_hint), style = MaterialTheme.typography.bodyMedium)
          // This button only opens PRICING_URL, so it is not gated by busy. It is left out
          // entirely when purchasesHidden() returns true.
          if (!purchasesHidden()) { Spacer(Modifier.height(8.dp)); OutlinedButton(onClick = { onOpen(PRICING_URL) }) { Text(stringResource(R.string.action_see_plans)) } }
        }
      }
      else -> {
        // The assertion holds because the two earlier branches catch every case where family is
        // null.
        val fam = d.family!!
        // A non-owner sees the owner's name, then email, then an empty string if neither is
        // present.
        Text(if (fam.isOwner) stringResource(R.string.fam_your_family) else stringResource(R.string.fam_family_of, fam.owner?.name ?: fam.owner?.email ?: ""),
          fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(6.dp))
        fam.members.forEach { m ->
          Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Person, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            Column(Modifier.weight(1f).padding(start = 14.dp)) {
              // When a member has no name, the email is shown on both lines.
              Text(m.name ?: m.email, style = MaterialTheme.typography.bodyLarge)
              Text(m.email, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // Owners keep roster control; any member may leave below.
            if (fam.isOwner) IconButton(onClick = { act("remove", mapOf("userId" to JsonPrimitive(m.user_id)), done = ctx.getString(R.string.action_removed)) }, enabled = !busy) {
              Icon(Icons.Filled.Close, stringResource(R.string.action_remove))
            }
          }
        }
        // This message is drawn after the empty loop, so an empty roster still shows one line.
        if (fam.members.isEmpty()) Text(stringResource(R.string.fam_no_members), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        // Pending invites are listed as plain text with no action, for owners and members alike.
        fam.invites.forEach { iv -> Text("Invited: ${iv.email} (pending)", Modifier.padding(vertical = 4.dp), color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall) }
        HorizontalDivider(Modifier.padding(vertical = 10.dp), color = MaterialTheme.colorScheme.outlineVariant)
        if (fam.isOwner) {
          OutlinedTextField(value = inviteEmail, onValueChange = { inviteEmail = it }, modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.fam_invite_email)) }, singleLine = true)
          Spacer(Modifier.height(8.dp))
          Row(verticalAlignment = Alignment.Top) {
            // The button stays disabled until the field contains "@". The trimmed address is sent,
            // and the field is cleared at click time, before the request finishes.
            Button(onClick = { act("invite", mapOf("email" to JsonPrimitive(inviteEmail.trim())), done = ctx.getString(R.string.fam_invite_sent)); inviteEmail = "" }, enabled = !busy && inviteEmail.contains("@")) { Text(stringResource(R.string.action_invite)) }
            TextButton(onClick = { act("disband", done = ctx.getString(R.string.fam_disbanded)) }, modifier = Modifier.padding(start = 8.dp), enabled = !busy) { Text(stringResource(R.string.fam_disband)) }
          }
        } else {
          // A non-owner gets a single leave action in place of the invite and disband controls.
          OutlinedButton(onClick = { act("leave", done = ctx.getString(R.string.fam_you_left)) }, enabled = !busy) { Text(stringResource(R.string.fam_leave)) }
        }
      }
    }
    Spacer(Modifier.height(10.dp))
    // The footnote sits outside the when block, so it shows in every state, including loading.
    Text(stringResource(R.string.fam_benefits_note), color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
  }
}
