/*
 * Drives SignInActivity through Robolectric and the Compose test APIs, checking each sign-in path
 * against the service held by standIn: password, second-step codes, sign-up with a phone, browser
 * and native Google sign-in, and AccountManager add-account requests. Tests open screens through
 * open, which records each controller so closeActivities can tear it down. They act on visible
 * labels through type and tap. Results are read from screen text, from the activity finishing,
 * from the device's account store, and from the service's sessions and outbox.
 */
package com.velrevik.hub.signin

import android.accounts.AccountManager
import android.accounts.IAccountAuthenticatorResponse
import android.accounts.AccountAuthenticatorResponse
import android.app.Application
import android.credentials.Credential
import android.credentials.GetCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrevik.core.auth.VelrevikAccountManager
import com.velrevik.hub.StandInRule
import com.velrevik.hub.browse
import com.velrevik.hub.mainThreadComposeRule
import com.velrevik.hub.waitFor
import com.velrevik.hub.waitForText
import com.velrevik.hub.manage.ManageAccountActivity
import com.velrevik.standin.AccountService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class SignInJobsTest {
    /**
     * Order 0 makes this the outer rule, so the service is in place before the Compose rule starts
     * and is still there after it ends.
     */
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val compose = mainThreadComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so each use reads standIn.service at that moment rather than while the test
     * instance is built, before any rule has run.
     */
    private val service get() = standIn.service

    private val opened = mutableListOf<ActivityController<SignInActivity>>()

    /**
     * runCatching per controller lets the rest close even when one throws, as with the controller
     * addAccountRequestCanceledWhenSupersededOrLeft has already destroyed.
     */
    @After
    fun closeActivities() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    /**
     * setup takes the activity through create, start and resume and makes it visible. The window
     * is then given focus, and the controller is recorded for teardown.
     */
    private fun open(intent: Intent = Intent(app, SignInActivity::class.java)): ActivityController<SignInActivity> =
        Robolectric.buildActivity(SignInActivity::class.java, intent).setup().windowFocusChanged(true).also { opened += it }

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun waitFinished(c: ActivityController<SignInActivity>) = compose.waitFor { c.get().isFinishing }

    /**
     * Doesn't wait for any result, so each caller waits for the error, second step or finish it
     * expects.
     */
    private fun signInTo(email: String, password: String) {
        type("Email", email); tap("Next")
        type("Password", password); tap("Next")
    }

    /**
     * nextStartedActivity removes the intent it returns, so a later call gets the next activity
     * the app starts, not this one again.
     */
    private fun lastBrowserUrl(): String {
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        return started.dataString!!
    }

    private class Response {
        var result: Bundle? = null
        var error: Int? = null
        val response = AccountAuthenticatorResponse(object : IAccountAuthenticatorResponse.Stub() {
            override fun onResult(value: Bundle?) { result = value }
            override fun onRequestContinued() {}
            override fun onError(code: Int, message: String?) { error = code }
        })
    }

    /**
     * Takes the Intent that addAccount returns under KEY_INTENT, so the screen opens as an
     * add-account request would open it; the !! fails the test if no Intent came back.
     */
    private fun addAccountIntent(r: Response): Intent =
        VelrevikAuthenticator(app).addAccount(r.response, "com.velrevik", null, null, null)
            .getParcelable<Intent>(AccountManager.KEY_INTENT)!!

    @Test
    fun emailAndPasswordSignIn() {
        val c = open()
        signInTo("ada@mail.example", "wrong password")
        compose.waitForText("Wrong email or password.")
        // Replacement rather than input, so the right password isn't appended to the wrong one.
        compose.onNodeWithText("Password").performTextReplacement("analytical-engine")
        tap("Next")
        waitFinished(c)
        val accounts = VelrevikAccountManager(app)
        val account = accounts.accountByEmail("ada@mail.example")!!
        assertEquals("com.velrevik", account.type)
        assertNotNull(accounts.peekTokenBlocking(account))
    }

    @Test
    fun secondStepWithAnEmailCode() {
        val c = open()
        // Grace has twoStep on, so a right password gets back second-step options instead of a
        // session.
        signInTo("grace@mail.example", "compiler-1952")
        compose.waitForText("Authenticator app")
        compose.waitForText("Backup code")
        compose.waitForText("Send a code on WhatsApp to ••• 23")
        tap("Email a code to g•••@example.org")
        compose.waitForText("Verify")
        tap("Verify")
        compose.waitForText("Enter the verification code.")
        // Service codes run from 100000 to 999999, so 000000 never matches. The stored code is
        // removed only on a matching value, so this miss leaves the real code usable.
        type("Verification code", "000000"); tap("Verify")
        compose.waitForText("That code didn't work. Try again.")
        compose.onNodeWithText("Verification code").performTextReplacement(service.lastCodeTo("grace.recovery@example.org"))
        tap("Verify")
        waitFinished(c)
    }

    @Test
    fun secondStepWithAuthenticatorAndBackupCodes() {
        open()
        signInTo("grace@mail.example", "compiler-1952")
        compose.waitForText("Authenticator app")
        tap("Authenticator app")
        // The code comes from the secret seeded for grace at the current time. The service also
        // accepts the 30-second step before and after, so crossing a step boundary before Verify
        // still passes.
        type("Verification code", AccountService.totp("JBSWY3DPEHPK3PXP", System.currentTimeMillis() / 1000))
        tap("Verify")
        // This screen isn't kept in a variable, so success is read from grace's account appearing
        // on the device.
        compose.waitFor { VelrevikAccountManager(app).accountByEmail("grace@mail.example") != null }

        // A backup code works once.
        val c = open()
        signInTo("grace@mail.example", "compiler-1952")
        compose.waitForText("Backup code")
        // 11112222 is one of grace's seeded backup codes, and the service removes a backup code
        // once it is accepted, so the repeat below fails.
        tap("Backup code"); type("Verification code", "11112222"); tap("Verify")
        waitFinished(c)
        open()
        signInTo("grace@mail.example", "compiler-1952")
        compose.waitForText("Backup code")
        tap("Backup code"); type("Verification code", "11112222"); tap("Verify")
        compose.waitForText("That code didn't work. Try again.")
    }

    @Test
    fun createAccountWithPhone() {
        val c = open()
        tap("Create account")
        tap("Next")
        compose.waitForText("Enter your first name.")
        type("First name", "Katherine"); type("Last name (optional)", "Johnson"); tap("Next")
        // "short" has five characters, under the eight required.
        type("Username", "katherine"); type("Password", "short"); tap("Create account")
        compose.waitForText("Use at least 8 characters for your password.")
        compose.onNodeWithText("Password").performTextReplacement("orbital-mechanics")
        tap("Create account")
        compose.waitForText("Add your phone")
        type("Phone", "2025550143"); tap("Send code")
        // The +1 prefix means the number was read for the United States, the only country in the
        // service's list with dial code 1: 1 + 2025550143 gives +12025550143.
        compose.waitForText("We sent a code to +12025550143")
        tap("Resend code")
        // Waits for both codes to reach the outbox and for the screen to stop being busy, so
        // Change number isn't pressed while the resend is in flight.
        compose.waitFor { service.outbox.count { it.to == "+12025550143" } == 2 && !c.get().viewModel.state.value.busy }
        tap("Change number")
        compose.onNodeWithText("Phone").performTextReplacement("2025550199"); tap("Send code")
        compose.waitForText("We sent a code to +12025550199")
        type("Verification code", service.lastCodeTo("+12025550199")); tap("Verify and create")
        waitFinished(c)
        assertEquals("+12025550199", service.accounts["katherine@mail.example"]!!.phone)
        assertNotNull(VelrevikAccountManager(app).accountByEmail("katherine@mail.example"))
    }

    @Test
    @Config(shadows = [DeviceCredentialManager::class])
    fun browserSignInWithEachProvider() {
        // The service allows native Google sign-in, but the device has no Google account: Google
        // falls back to the browser.
        DeviceCredentialManager.answer = null
        // The shadow keeps answer and error in companion fields that nothing here resets between
        // tests, so both are set before use.
        DeviceCredentialManager.error = GetCredentialException.TYPE_NO_CREDENTIAL
        // Ada is seeded with a Google link only, and the browser holds x-nobody and
        // discord-nobody. These two lines link ada at X and Discord and give the browser those
        // identities, so every provider signs in as ada.
        service.accounts["ada@mail.example"]!!.links += mapOf("twitter" to "x-ada", "discord" to "discord-ada")
        service.browserIdentity += mapOf("twitter" to "x-ada", "discord" to "discord-ada")
        for ((label, provider) in listOf("Google" to "google", "X" to "twitter", "Discord" to "discord")) {
            val c = open()
            tap("Continue with $label")
            // peek leaves the intent queued, and lastBrowserUrl then removes it, so the next pass
            // waits for a new browser launch.
            compose.waitFor { shadowOf(app).peekNextStartedActivity() != null }
            val url = lastBrowserUrl()
            // The app_challenge is the PKCE challenge that the service later checks against the
            // verifier during the code exchange.
            assertTrue(url, url.startsWith("${service.origin}/api/auth/oauth/$provider/start?intent=login&client=android&app_challenge="))
            c.newIntent(Intent(Intent.ACTION_VIEW, browse(url)))
            waitFinished(c)
        }
        // Each exchanged code adds one session to ada, who is seeded with none, so three providers
        // give three sessions.
        assertEquals(3, service.accounts["ada@mail.example"]!!.sessions.size)
    }

    @Test
    fun browserErrorsAndDismissal() {
        val c = open()
        tap("Continue with Discord")
        // Discord's browser identity is still the seeded discord-nobody, which no account links,
        // so the consent redirect carries error=no_link.
        val redirect = browse(lastBrowserUrl())
        assertEquals("no_link", redirect.getQueryParameter("error"))
        c.newIntent(Intent(Intent.ACTION_VIEW, redirect))
        compose.waitForText("Your Discord account isn't linked to a Velrevik account.")

        tap("Continue with X")
        lastBrowserUrl()
        // Pausing and resuming with no redirect acts as a return from the browser, and the X
        // button must be usable again.
        c.pause().resume()
        compose.onNodeWithText("Continue with X").assertIsEnabled()
        c.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("velrevik://oauth?error=banned")))
        compose.waitForText("This account can't sign in.")
        c.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("velrevik://oauth?error=something_new")))
        compose.waitForText("Couldn't sign in.")
    }

    @Test
    @Config(shadows = [DeviceCredentialManager::class])
    fun googleNativeSignInAndItsUnlinkedAnswer() {
        // The service matches the ID token against each account's google link.
        fun googleToken(identity: String) = Credential(
            GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL,
            GoogleIdTokenCredential.Builder().setId("someone@gmail.example").setIdToken(identity).build().data,
        )
        // No account links google-nobody, so the service answers 404. google-ada, set below, is
        // ada's seeded link.
        DeviceCredentialManager.answer = googleToken("google-nobody")
        val c = open()
        tap("Continue with Google")
        compose.waitForText("Your Google account isn't linked to a Velrevik account.")
        DeviceCredentialManager.answer = googleToken("google-ada")
        tap("Continue with Google")
        waitFinished(c)
        assertNull(shadowOf(app).nextStartedActivity)
        assertNotNull(VelrevikAccountManager(app).accountByEmail("ada@mail.example"))
    }

    @Test
    fun busyGuardSendsOneLogin() {
        val c = open()
        type("Email", "ada@mail.example"); tap("Next")
        type("Password", "analytical-engine")
        // Two direct calls in a row. Each login adds a session, so a single session shows the
        // second call sent nothing.
        c.get().viewModel.submitPassword()
        c.get().viewModel.submitPassword()
        waitFinished(c)
        assertEquals(1, service.accounts["ada@mail.example"]!!.sessions.size)
    }

    @Test
    fun addAccountRequestIsAnswered() {
        val r = Response()
        val c = open(addAccountIntent(r))
        signInTo("ada@mail.example", "analytical-engine")
        waitFinished(c)
        assertEquals("ada@mail.example", r.result!!.getString(AccountManager.KEY_ACCOUNT_NAME))
        assertEquals("com.velrevik", r.result!!.getString(AccountManager.KEY_ACCOUNT_TYPE))
        assertNotNull(r.result!!.getString(AccountManager.KEY_AUTHTOKEN))
    }

    @Test
    fun addAccountRequestCanceledWhenSupersededOrLeft() {
        val first = Response()
        val second = Response()
        val c = open(addAccountIntent(first))
        // A second request reaching the same screen cancels the first request's response and
        // leaves the second pending.
        c.newIntent(addAccountIntent(second))
        assertEquals(AccountManager.ERROR_CODE_CANCELED, first.error)
        assertNull(second.error)
        // Finishing and destroying the screen with the second request still open cancels that one
        // too.
        c.get().finish()
        c.destroy()
        assertEquals(AccountManager.ERROR_CODE_CANCELED, second.error)
    }

    @Test
    fun signInCompletedElsewhereIsAdopted() {
        // A sign-in from before the screen opened is not adopted.
        standIn.signInOnDevice("alan@mail.example", "turing-machine")
        val r = Response()
        val c = open(addAccountIntent(r))
        // The pause and resume let the screen look again for sign-ins made elsewhere. Alan's
        // sign-in came before the screen opened, so the screen stays open.
        c.pause().resume()
        assertTrue(!c.get().isFinishing)
        // Advances Robolectric's clock by a second, so ada's sign-in falls after the screen
        // opened, unlike alan's.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1))
        standIn.signInOnDevice("ada@mail.example", "analytical-engine")
        c.pause().resume()
        assertTrue(c.get().isFinishing)
        assertEquals("ada@mail.example", r.result!!.getString(AccountManager.KEY_ACCOUNT_NAME))
    }

    @Test
    fun linkResultReturnsToLinkedApps() {
        OAuthSession.rememberLinkContext(app, null, "ada@mail.example")
        // A link success opens ada's linked-apps page, shows a toast and finishes the screen, with
        // no sign-in.
        val c = open(Intent(Intent.ACTION_VIEW, Uri.parse("velrevik://oauth?linked=google&intent=link")))
        assertEquals("Google is connected.", ShadowToast.getTextOfLatestToast())
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ManageAccountActivity::class.java.name, started.component!!.className)
        assertEquals("linked-apps", started.getStringExtra("page"))
        assertEquals("ada@mail.example", started.getStringExtra("email"))
        assertTrue(c.get().isFinishing)

        open(Intent(Intent.ACTION_VIEW, Uri.parse("velrevik://oauth?error=already_linked&provider=discord&intent=link")))
        assertEquals("Discord is already linked to another account.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(shadows = [DeviceCredentialManager::class])
    fun prefilledEmailAndSiblingCaller() {
        val sibling = "com.velrevik.mail"
        // Gives the sibling package a launcher activity, so the package manager can resolve it
        // when the screen returns to the caller.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(sibling),
            android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { packageName = sibling; name = "$sibling.Main" }
            },
        )
        // The screen shows the email trimmed and lowercased and goes straight to the password
        // step.
        val c = open(Intent(app, SignInActivity::class.java).putExtra("email", "Ada@Mail.example ")
            .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://$sibling")))
        compose.waitForText("ada@mail.example")
        compose.waitForText("Password")
        c.get().viewModel.goTo(AuthStep.Email)

        // The Google sheet is dismissed: the browser takes over.
        DeviceCredentialManager.answer = null
        // A cancelled Google sheet also falls back to the browser, as a missing credential does.
        DeviceCredentialManager.error = GetCredentialException.TYPE_USER_CANCELED
        tap("Continue with Google")
        compose.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        c.newIntent(Intent(Intent.ACTION_VIEW, browse(lastBrowserUrl())))
        waitFinished(c)
        // lastBrowserUrl has already taken the browser intent, so this one is the launch after
        // sign-in, into the package named by the referrer.
        assertEquals(sibling, shadowOf(app).nextStartedActivity.component!!.packageName)
    }
}
