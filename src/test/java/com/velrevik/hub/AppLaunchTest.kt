package com.velrevik.hub

import android.app.Application
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrevik.hub.manage.ManageAccountActivity
import com.velrevik.hub.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AppLaunchTest {
    @get:Rule
    val compose = mainThreadComposeRule()

    @Test
    fun signInOpensOnTheEmailStep() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup()
        compose.waitForText("Use your Velrevik account")
        compose.waitForText("Email")
        compose.waitForText("Continue with Google")
        signIn.pause().stop().destroy()
    }

    @Test
    fun manageWithNoAccountHandsOverToSignIn() {
        val manage = Robolectric.buildActivity(ManageAccountActivity::class.java).setup()
        assertTrue(manage.get().isFinishing)
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, started.component!!.className)
    }
}
