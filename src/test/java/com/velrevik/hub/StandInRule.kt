package com.velrevik.hub

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.velrevik.core.auth.VelrevikAccountManager
import com.velrevik.core.model.SignInStep
import com.velrevik.core.network.AuthApi
import com.velrevik.core.network.HttpClientFactory
import com.velrevik.standin.AccountService
import android.net.Uri
import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/** Starts a fresh stand-in account service for each test and points the app at it. */
class StandInRule : ExternalResource() {
    lateinit var service: AccountService

    override fun before() {
        service = AccountService.start()
        System.setProperty(HttpClientFactory.ORIGIN_PROPERTY, service.origin)
    }

    override fun after() {
        System.clearProperty(HttpClientFactory.ORIGIN_PROPERTY)
        service.close()
    }

    /** Signs [email] in through the app's own API and stores the account on the device, as sign-in does. */
    fun signInOnDevice(email: String, password: String, code: String? = null) = runBlocking {
        val step = AuthApi(HttpClientFactory.create("https://mail.example/api") { null }).login(email, password, code)
        val session = (step as SignInStep.Done).session
        VelrevikAccountManager(ApplicationProvider.getApplicationContext()).storeSession(session.user, session.token)
    }
}

/**
 * Waits for [condition], letting the main looper's clock run as a device's would (replies of the
 * stand-in arrive on other threads).
 */
fun ComposeTestRule.waitFor(condition: () -> Boolean) {
    val looper = shadowOf(Looper.getMainLooper())
    repeat(1000) {
        waitForIdle()
        if (condition()) return
        looper.idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
    throw AssertionError("Condition not met")
}

/** Waits until a node shows [text] (substring when [substring]). */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitFor { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

/** Plays the browser: fetches [url] from the stand-in and returns where it redirects. */
fun browse(url: String): Uri {
    val conn = URL(url).openConnection() as HttpURLConnection
    conn.instanceFollowRedirects = false
    return Uri.parse(conn.getHeaderField("Location")).also { conn.disconnect() }
}

/** Draws the activity's window into a PNG under target/screens and returns the file. */
fun screenshot(activity: Activity, name: String): File {
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return File("target/screens/$name.png").apply {
        parentFile!!.mkdirs()
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
