/*
 * Builds the main account-management screen as one composable. It shows an optional header with
 * the selected account's avatar, name and email. Below that come the family and plan rows, plus a
 * wallet row unless purchasesHidden() is true. Three groups of navigation rows follow, separated
 * by SectionGap, and then the footer. Each row reports taps only through the callbacks passed in,
 * and onOpen takes an address string for external pages. The header and rows are emitted straight
 * into the caller's layout without a wrapping container, so the caller decides how they stack and
 * scroll.
 */
package com.velrevik.hub.manage

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velrevik.core.accountpanel.PanelAvatar
import com.velrevik.core.accountpanel.PanelData
import com.velrevik.core.accountpanel.planLabel
import com.velrevik.core.accountpanel.purchasesHidden
import com.velrevik.hub.R

/**
 * Addresses handed to onOpen by the plan, wallet and privacy rows, and internal so other code in
 * this module can use them too.
 */
internal const val PRICING_URL = "https://vendor.example/pricing"
internal const val PRIVACY_URL = "https://vendor.example/privacy"

@Composable
internal fun MainPage(
    data: PanelData,
    onEditAvatar: () -> Unit,
    onOpen: (String) -> Unit,
    onPersonal: () -> Unit,
    onSecurity: () -> Unit,
    onLinkedApps: () -> Unit,
    onPeople: () -> Unit,
    onLanguage: () -> Unit,
    onPassword: () -> Unit,
    onFamily: () -> Unit,
) {
    // The header appears only when an account is selected; with none, the screen starts directly
    // at the family and plan rows.
    data.selected?.let { account ->
        Column(
            Modifier
                .fillMaxWidth()
                .padding(top = 14.dp, bottom = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // The Box takes the size of its largest child, the 84dp avatar, so the 26dp badge
            // aligned BottomEnd overlaps the avatar's lower-right corner.
            Box(contentAlignment = Alignment.TopStart) {
                PanelAvatar(account, size = 84.dp)
                // Small circular badge over the avatar that opens the photo editor.
                Surface(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(26.dp)
                        .clickable(onClick = onEditAvatar),
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.primaryContainer,
                ) {
                    // Centres the 13dp icon inside the 26dp circle.
                    Box(contentAlignment = Alignment.Center) {
                        Icon(
                            Icons.Filled.Edit,
                            contentDescription = stringResource(R.string.field_edit_photo),
                            modifier = Modifier.size(13.dp),
                            tint = MaterialTheme.colorScheme.onPrimaryContainer,
                        )
                    }
                }
            }
            // The 10dp top padding separates the name from the avatar stack; the email follows
            // directly below with no extra gap.
            Text(
                account.user.displayName,
                modifier = Modifier.padding(top = 10.dp),
                style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold,
            )
            Text(
                account.user.email,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }

    // When purchases are hidden only the plan row is shown and it is not clickable;
    // otherwise the plan and wallet rows open the pricing page.
    val plan = data.storage?.plan?.let { planLabel(it) } ?: stringResource(R.string.row_your_plan)
    // The plan label falls back to the generic plan string when storage or its plan is null. Both
    // branches emit the family row first, so it keeps its position whichever branch runs.
    if (purchasesHidden()) {
        // While storage is still null the subtitle shows the checking text; once it loads, this
        // branch shows the current-plan text.
        val sub = stringResource(
            if (data.storage == null) R.string.action_checking else R.string.row_current_plan,
        )
        ManageRow(
            Icons.Filled.Person, stringResource(R.string.row_family),
            stringResource(R.string.row_family_sub), onClick = onFamily,
        )
        // This branch passes no click handler for the plan row, unlike the other branch.
        ManageRow(
            Icons.Filled.Star, plan, sub,
            onClick = null,
        )
    } else {
        ManageRow(
            Icons.Filled.Person, stringResource(R.string.row_family),
            stringResource(R.string.row_family_sub), onClick = onFamily,
        )
        // After storage loads, this branch shows the plan-benefits text instead of the
        // current-plan text.
        val sub = stringResource(
            if (data.storage == null) R.string.action_checking else R.string.row_plan_benefits,
        )
        ManageRow(
            Icons.Filled.Star, plan, sub,
            onClick = { onOpen(PRICING_URL) },
        )
        // The wallet row exists only in this branch and opens the same pricing address as the plan
        // row.
        ManageRow(
            Icons.Filled.ShoppingCart, stringResource(R.string.row_wallet), stringResource(R.string.row_wallet_sub),
            onClick = { onOpen(PRICING_URL) },
        )
    }

    // Ends the family and plan group; every later SectionGap likewise starts a new group of rows.
    SectionGap()

    ManageRow(Icons.Filled.Person, stringResource(R.string.row_personal_info), stringResource(R.string.row_personal_sub), onClick = onPersonal)
    SectionGap()
    ManageRow(Icons.Filled.Lock, stringResource(R.string.row_security), stringResource(R.string.row_security_sub), onClick = onSecurity)
    ManageRow(Icons.Filled.AccountBox, stringResource(R.string.row_linked_apps), stringResource(R.string.row_linked_apps_sub), onClick = onLinkedApps)
    // Unlike its neighbours, this row has no dedicated callback and opens an external page through
    // onOpen.
    ManageRow(Icons.Filled.Info, stringResource(R.string.row_data_privacy), stringResource(R.string.row_data_privacy_sub), onClick = { onOpen(PRIVACY_URL) })

    SectionGap()
    ManageRow(Icons.Filled.Share, stringResource(R.string.row_people_sharing), stringResource(R.string.row_people_sharing_sub), onClick = onPeople)
    ManageRow(Icons.Filled.Settings, stringResource(R.string.row_language), stringResource(R.string.row_language_sub), onClick = onLanguage)

    // Adds 8dp of space between the last row and the footer.
    Spacer(Modifier.height(8.dp))
    // The footer receives the same onOpen handler, so any address it opens goes through the
    // caller's logic too.
    ManageFooter(onOpen)
}
