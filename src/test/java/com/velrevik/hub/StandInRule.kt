package com.velrevik.hub

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.velrevik.core.auth.VelrevikAccountManager
import com.velrevik.core.model.SignInStep
import com.velrevik.core.network.AuthApi
import com.velrevik.core.network.HttpClientFactory
import com.velrevik.standin.AccountService
import java.io.File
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
    fun signInOnDevice(email: String, password: String) = runBlocking {
        val step = AuthApi(HttpClientFactory.create("https://mail.example/api") { null }).login(email, password, null)
        val session = (step as SignInStep.Done).session
        VelrevikAccountManager(ApplicationProvider.getApplicationContext()).storeSession(session.user, session.token)
    }
}

/** Whether the scenario's activity has finished. */
fun <A : Activity> ActivityScenario<A>.isFinishing(): Boolean {
    var finishing = false
    onActivity { finishing = it.isFinishing }
    return finishing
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
