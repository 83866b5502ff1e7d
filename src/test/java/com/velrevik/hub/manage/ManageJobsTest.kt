package com.velrevik.hub.manage

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrevik.core.auth.AppLocale
import com.velrevik.hub.StandInRule
import com.velrevik.hub.browse
import com.velrevik.hub.mainThreadComposeRule
import com.velrevik.hub.screenshot
import com.velrevik.hub.signin.SignInActivity
import com.velrevik.hub.waitFor
import com.velrevik.hub.waitForText
import com.velrevik.standin.AccountService
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class ManageJobsTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val compose = mainThreadComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val service get() = standIn.service
    private val ada get() = service.accounts["ada@mail.example"]!!

    private val opened = mutableListOf<ActivityController<out Activity>>()

    @After
    fun closeActivities() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    private fun hub(
        email: String = "ada@mail.example", password: String = "analytical-engine", code: String? = null, page: String? = null,
    ): ActivityController<ManageAccountActivity> {
        standIn.signInOnDevice(email, password, code)
        val intent = Intent(app, ManageAccountActivity::class.java).putExtra("email", email)
        page?.let { intent.putExtra("page", it) }
        return Robolectric.buildActivity(ManageAccountActivity::class.java, intent).setup().windowFocusChanged(true).also {
            opened += it
            compose.waitForText(if (page == null) email else "Linked apps")
        }
    }

    /** Taps the node showing [text], scrolled into view where it is in a scrolling page. */
    private fun tap(text: String, substring: Boolean = false) {
        val node = compose.onNodeWithText(text, substring = substring)
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun mainPageRowsLinksAndBack() {
        hub()
        compose.waitForText("Ada Lovelace")
        compose.waitForText("Premium")
        compose.waitForText("Wallet")
        tap("Data and privacy")
        assertEquals("https://vendor.example/privacy", shadowOf(app).nextStartedActivity.dataString)
        tap("Terms")
        assertEquals("https://vendor.example/terms", shadowOf(app).nextStartedActivity.dataString)
        tap("Security")
        compose.waitForText("2-step verification")
        tap("Devices")
        compose.waitFor { compose.onAllNodesWithText("Security").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("Security")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("Velrevik account")
    }

    @Test
    fun linkedAppsPageFromTheIntent() {
        hub(page = "linked-apps")
        compose.waitForText("Linked apps")
        compose.waitForText("google-ada")
    }

    @Test
    fun personalInfoRenamePhoneAndCopy() {
        hub()
        tap("Personal info")
        compose.waitForText("ada.backup@example.org")
        compose.waitForText("+46701112233 · verified")
        tap("Email")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("ada@mail.example", clipboard.primaryClip!!.getItemAt(0).text.toString())

        tap("Name")
        field("First name").performTextReplacement("Augusta Ada")
        tap("Save")
        compose.waitFor { compose.onAllNodesWithText("Save").fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Augusta Ada Lovelace")
        assertEquals("Augusta Ada", ada.firstName)

        tap("Phone")
        field("Phone number with country code").performTextInput("+46700000001")
        tap("Save")
        compose.waitFor { ada.phone == "+46700000001" }
        compose.waitFor { compose.onAllNodesWithText("Save").fetchSemanticsNodes().isEmpty() }
        compose.waitForText("+46700000001")
    }

    @Test
    fun recoveryEmailsAddAndRemove() {
        hub()
        tap("Personal info")
        compose.waitForText("ada.backup@example.org")
        tap("Recovery email")
        tap("Add another address")
        field("Email address").performTextInput("ada.second@example.org")
        tap("Save")
        compose.waitFor { ada.recoveryEmails == listOf("ada.backup@example.org", "ada.second@example.org") }
        compose.waitFor { compose.onAllNodesWithText("Remove").fetchSemanticsNodes().size == 2 }

        compose.onAllNodesWithText("Remove")[0].performClick()
        compose.waitForText("Remove ada.backup@example.org from your recovery emails?")
        compose.onAllNodesWithText("Remove").onLast().performClick()
        compose.waitFor { ada.recoveryEmails == listOf("ada.second@example.org") }
        compose.waitFor { compose.onAllNodesWithText("Remove").fetchSemanticsNodes().size == 1 }

        compose.onAllNodesWithText("Remove")[0].performClick()
        compose.waitForText("It's your only recovery email", substring = true)
        compose.onAllNodesWithText("Remove").onLast().performClick()
        compose.waitForText("No recovery email yet.")
        assertTrue(ada.recoveryEmails.isEmpty())
    }

    @Test
    fun recoveryPhoneChangeWithPickerAndRemove() {
        hub()
        tap("Personal info")
        compose.waitForText("+46701112233 · verified")
        tap("Recovery phone")
        tap("Change number")
        compose.waitFor { compose.onAllNodesWithText("🌐  —").fetchSemanticsNodes().isNotEmpty() }
        tap("🌐  —")
        for ((query, shown) in listOf("+44" to "United Kingdom", "ua" to "Ukraine", "swe" to "Sweden")) {
            field("Search country").performTextReplacement(query)
            compose.waitForText(shown)
            compose.waitFor { compose.onAllNodesWithText("Germany").fetchSemanticsNodes().isEmpty() }
        }
        tap("Sweden")
        compose.waitForText("🇸🇪  +46")
        field("Recovery number").performTextInput("0709876543")
        tap("Send code")
        compose.waitForText("Enter the code we sent on WhatsApp.")
        field("Verification code").performTextInput("000000")
        tap("Confirm")
        compose.waitForText("That code didn't work. Try again.")
        field("Verification code").performTextReplacement(service.lastCodeTo("+46709876543"))
        tap("Confirm")
        compose.waitFor { ada.recoveryPhone == "46709876543" }
        compose.waitForText("+46709876543 · verified")

        tap("Remove recovery phone")
        compose.waitFor { ada.recoveryPhone == null }
        compose.waitForText("Add a recovery phone")
    }

    @Test
    fun linkedAppsConnectAndDisconnect() {
        service.browserIdentity["twitter"] = "x-ada"
        hub(page = "linked-apps")
        compose.waitForText("google-ada")
        tap("Connect X")
        compose.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val url = shadowOf(app).nextStartedActivity.dataString!!
        assertTrue(url, url.startsWith("${service.origin}/api/auth/oauth/twitter/start?intent=link&client=android&ticket="))
        val back = browse(url)
        assertEquals("twitter", back.getQueryParameter("linked"))
        assertEquals("x-ada", ada.links["twitter"])
        opened += Robolectric.buildActivity(SignInActivity::class.java, Intent(Intent.ACTION_VIEW, back)).setup()
        assertEquals("X is connected.", ShadowToast.getTextOfLatestToast())
        val manage = shadowOf(app).nextStartedActivity
        assertEquals("linked-apps", manage.getStringExtra("page"))
        assertEquals("ada@mail.example", manage.getStringExtra("email"))

        tap("google-ada")
        compose.waitForText("Disconnect Google?")
        compose.onAllNodesWithText("Disconnect").onLast().performClick()
        compose.waitFor { "google" !in ada.links }
        compose.waitForText("Connect Google")
    }

    @Test
    fun peopleUnblockAndAFailedUnblock() {
        hub()
        tap("People and sharing")
        compose.waitForText("offers@junk.example")
        compose.onAllNodesWithText("Unblock")[0].performClick()
        compose.waitFor { ada.blocked.size == 1 }
        compose.waitFor { compose.onAllNodesWithText("offers@junk.example").fetchSemanticsNodes().isEmpty() }

        // The sender is unblocked elsewhere first: the call fails, and the button works again.
        ada.blocked.clear()
        tap("Unblock")
        compose.waitFor { runCatching { compose.onNodeWithText("Unblock").assertIsEnabled() }.isSuccess }
    }

    @Test
    fun familyOwnerCreatesInvitesRemovesAndDisbands() {
        service.families.clear()
        hub()
        tap("Family")
        compose.waitForText("Set up a family")
        tap("Set up a family")
        compose.waitForText("Your family is set up.")
        compose.waitForText("Your family")
        field("Email to invite").performTextInput("alan@mail.example")
        tap("Invite")
        compose.waitForText("Invited: alan@mail.example (pending)")
        val family = service.familyOf(ada)!!
        family.invites.clear()
        family.members += service.accounts["alan@mail.example"]!!
        compose.onNodeWithText("Disband family").performScrollTo().performClick()
        compose.waitForText("The family was disbanded.")
        assertNull(service.familyOf(ada))
    }

    @Test
    fun familyMemberAcceptsAndLeaves() {
        val alan = service.accounts["alan@mail.example"]!!
        service.families += com.velrevik.standin.Family("f-1", ada).apply { invites["i-1"] = alan.email }
        hub("alan@mail.example", "turing-machine")
        tap("Family")
        compose.waitForText("Ada Lovelace invited you to their family")
        tap("Accept")
        compose.waitForText("Welcome to the family!")
        compose.waitForText("Ada Lovelace's family")
        tap("Leave family")
        compose.waitForText("You left the family.")
        assertTrue(service.families.single().members.isEmpty())
        // Alan's basic plan can't start one: the plans hint shows instead.
        compose.waitForText("A family comes with some plans.")
        tap("See plans")
        assertEquals("https://vendor.example/pricing", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun familyOwnerRemovesAMember() {
        val alan = service.accounts["alan@mail.example"]!!
        service.families += com.velrevik.standin.Family("f-1", ada).apply { members += alan }
        hub()
        tap("Family")
        compose.waitForText("Alan Turing")
        compose.onNodeWithContentDescription("Remove").performClick()
        compose.waitForText("Removed")
        assertTrue(service.families.single().members.isEmpty())
    }

    /** Writes a small JPEG to [file]. */
    private fun writePhoto(file: File) {
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 60, 40)) }
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** Opens the Hub's photo choice, picks [choice] and returns the activity and its request. */
    private fun choosePhoto(choice: String): Pair<Activity, org.robolectric.shadows.ShadowActivity.IntentForResult> {
        val activity = hub().get()
        compose.onNodeWithContentDescription("Edit photo").performClick()
        tap(choice)
        return activity to shadowOf(activity).nextStartedActivityForResult
    }

    /** Waits until the editor has loaded its photo. */
    private fun waitForEditor() {
        compose.waitForText("Mono")
        compose.waitFor { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        compose.waitFor { compose.onAllNodesWithText("Couldn't open this image.").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun profilePhotoFromTheGallery() {
        val photo = File(app.cacheDir, "picked.jpg").also(::writePhoto)
        val (activity, request) = choosePhoto("Choose from gallery")
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // The gallery answers with its content URI of the photo.
        val picked = Uri.parse("content://media/external/images/media/7")
        shadowOf(app.contentResolver).registerInputStream(picked, photo.inputStream())
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        waitForEditor()
        tap("Mono")
        compose.onNodeWithContentDescription("Rotate 90°").performClick()
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(1f, 0f..2f)))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        // Robolectric draws no frames: the editor learns its viewport when a frame is drawn.
        screenshot(activity, "avatar-editor")
        compose.waitFor { runCatching { compose.onNodeWithText("Save").assertIsEnabled() }.isSuccess }
        tap("Save")
        compose.waitFor { ada.avatar != null }
        val jpeg = ada.avatar!!
        assertEquals(0xFF.toByte(), jpeg[0]); assertEquals(0xD8.toByte(), jpeg[1])
        compose.waitFor { compose.onAllNodesWithContentDescription("Ada Lovelace").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun profilePhotoFromTheCamera() {
        val (activity, request) = choosePhoto("Take a photo")
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        assertEquals("content://com.velrevik.hub.files/camera/selfie.jpg", request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).toString())
        // The camera writes its shot to that file.
        writePhoto(File(app.cacheDir, "camera/selfie.jpg"))
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitForEditor()
    }

    @Test
    fun securityTwoStepDevicesAndLanguage() {
        hub("grace@mail.example", "compiler-1952", AccountService.totp("JBSWY3DPEHPK3PXP", System.currentTimeMillis() / 1000))
        tap("Security")
        tap("2-step verification")
        compose.waitForText("2-step verification is on.")
        compose.waitForText("Authenticator app")
        compose.waitForText("Email a code to g•••@example.org")
        compose.waitForText("Backup code")
        compose.onNodeWithContentDescription("Back").performClick()
        tap("Devices")
        compose.waitForText("This device")
    }

    @Test
    fun languageIsChosenAndApplied() {
        val scenario = hub()
        val first = scenario.get()
        tap("Language")
        tap("Svenska")
        assertEquals("sv", AppLocale.get(app))
        compose.waitFor { scenario.get() !== first }
        assertEquals("sv", scenario.get().resources.configuration.locales[0].language)
    }

    @Test
    fun pagesShowLoadingThenEmpty() {
        hub()
        ada.blocked.clear()
        tap("People and sharing")
        compose.waitForText("You haven't blocked anyone.")
        compose.onNodeWithContentDescription("Back").performClick()
        tap("Security")
        tap("2-step verification")
        compose.waitForText("2-step verification is off.")
    }
}
