/*
 * Opens the account-management screens for one device account. The activity takes the account from
 * its intent or from the last sign-in, sends the user to sign-in when no such account is on the
 * device, and otherwise hosts ManageScreen. ManageScreen holds the current page and the loaded
 * panel data, and it fetches that data again whenever a page reports a change by bumping a
 * counter. A picked photo takes over the whole screen in the avatar editor until it is saved or
 * cancelled. Back navigation follows each page's parent.
 */
package com.velrevik.hub.manage

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.velrevik.core.accountpanel.PanelData
import com.velrevik.core.accountpanel.loadPanelData
import com.velrevik.core.auth.AppLocale
import com.velrevik.core.auth.VelrevikAccountManager
import com.velrevik.core.designsystem.VelrevikTheme
import com.velrevik.hub.R
import com.velrevik.hub.signin.SignInActivity

/**
 * The Hub's launcher: the pages that manage the signed-in account (extra `email`, else the last
 * sign-in; extra `page` = `linked-apps` opens that page). With no account it hands over to sign-in.
 */
class ManageAccountActivity : ComponentActivity() {

    /**
     * Wrapping the base context here makes every resource this activity resolves, Compose strings
     * included, use the chosen app language. With no language chosen, the context passes through
     * unchanged.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppLocale.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is set up before super.onCreate and before any content exists. The
        // Scaffold's padding below keeps the content clear of the system bars.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        val accounts = VelrevikAccountManager(this)
        // An explicit email extra takes precedence over the last sign-in. Either way, the account
        // must still exist on the device, because the stored last email may name an account that
        // is no longer there.
        val email = intent.getStringExtra("email") ?: accounts.lastSignIn()?.first
        if (email == null || accounts.accountByEmail(email) == null) {
            // Any email is passed on so sign-in can start with it. finish() removes this activity,
            // which has no content at this point.
            startActivity(Intent(this, SignInActivity::class.java).apply { email?.let { putExtra(SignInActivity.EXTRA_EMAIL, it) } })
            finish()
            return
        }
        // Any page extra other than linked-apps, or no extra at all, opens the main page.
        val start = if (intent.getStringExtra("page") == "linked-apps") ManagePage.LinkedApps else ManagePage.Main
        setContent { VelrevikTheme { ManageScreen(email, start, ::openUrl) } }
    }

    private fun openUrl(url: String) {
        // A failure to start the view intent, such as no app being able to open the URL, is
        // ignored.
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ManageScreen(email: String, start: ManagePage, onOpen: (String) -> Unit) {
    val ctx = LocalContext.current
    // The page survives configuration changes through rememberSaveable. The loaded data does not
    // survive them and is fetched again when the screen is recreated.
    var page by rememberSaveable { mutableStateOf(start) }
    var loads by remember { mutableIntStateOf(0) }
    var data by remember { mutableStateOf(PanelData()) }
    // Each increment of loads restarts this effect, which cancels any load still running and
    // fetches again. loadPanelData returns an empty PanelData on failure, so a failed reload
    // replaces whatever was shown.
    LaunchedEffect(loads) { data = loadPanelData(ctx, email) }
    val reload: () -> Unit = { loads++ }
    val picking = rememberAvatarPicking(ctx)
    var choosingPhoto by remember { mutableStateOf(false) }

    // While a photo is picked, the editor replaces the whole screen, and the early return skips
    // the dialog and scaffold. On save, an upload failure is ignored; either way the pick is
    // cleared and the data reloaded.
    picking.pickedUri?.let { picked ->
        AvatarEditorScreen(picked, onCancel = picking.onClear, onSave = { jpeg ->
            runCatching { uploadAvatar(ctx, email, jpeg) }
            picking.onClear()
            reload()
        })
        return
    }
    if (choosingPhoto) {
        // Confirm opens the gallery and dismiss opens the camera; both close the dialog first.
        AlertDialog(
            onDismissRequest = { choosingPhoto = false },
            title = { Text(stringResource(R.string.field_change_photo)) },
            confirmButton = { TextButton(onClick = { choosingPhoto = false; picking.onGallery() }) { Text(stringResource(R.string.field_choose_gallery)) } },
            dismissButton = { TextButton(onClick = { choosingPhoto = false; picking.onCamera() }) { Text(stringResource(R.string.field_take_selfie)) } },
        )
    }
    // A page with no parent is a root. For a root page the back handler is disabled, so system
    // back leaves the activity, and no back arrow is drawn.
    val parent = page.parent()
    BackHandler(enabled = parent != null) { parent?.let { page = it } }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(page.titleRes())) },
            navigationIcon = {
                if (parent != null) IconButton(onClick = { page = parent }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.action_back))
                }
            },
        )
    }) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            // Pages given reload as onChanged or onRenamed make the shared data refetch after an
            // edit. Pages not given data fetch their own.
            when (page) {
                ManagePage.Main -> MainPage(
                    data, onEditAvatar = { choosingPhoto = true }, onOpen = onOpen,
                    onPersonal = { page = ManagePage.Personal }, onSecurity = { page = ManagePage.Security },
                    onLinkedApps = { page = ManagePage.LinkedApps }, onPeople = { page = ManagePage.People },
                    onLanguage = { page = ManagePage.Language }, onPassword = {}, onFamily = { page = ManagePage.Family },
                )
                ManagePage.Personal -> PersonalInfoPage(
                    data, email, onOpen, onRenamed = reload,
                    onRecoveryEmails = { page = ManagePage.RecoveryEmails }, onRecoveryPhone = { page = ManagePage.RecoveryPhone },
                )
                // Security navigates by handing back the page to show next.
                ManagePage.Security -> SecurityPage { page = it }
                ManagePage.TwoFactor -> TwoFactorPage(email)
                ManagePage.Devices -> DevicesPage(email)
                ManagePage.Family -> FamilyPage(email, onOpen)
                ManagePage.RecoveryEmails -> RecoveryEmailsPage(data, email, onChanged = reload)
                ManagePage.RecoveryPhone -> RecoveryPhonePage(data, email, onChanged = reload)
                ManagePage.LinkedApps -> LinkedAppsPage(email, onOpen)
                ManagePage.People -> PeopleSharingPage(email, onOpen)
                ManagePage.Language -> LanguagePage()
            }
        }
    }
}
