package com.velrevik.hub

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrevik.hub.manage.ManageAccountActivity
import com.velrevik.hub.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AppLaunchTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun signInOpensOnTheEmailStep() {
        ActivityScenario.launch(SignInActivity::class.java)
        compose.onNodeWithText("Use your Velrevik account").assertExists()
        compose.onNodeWithText("Email").assertExists()
        compose.onNodeWithText("Continue with Google").assertExists()
    }

    @Test
    fun manageWithNoAccountHandsOverToSignIn() {
        ActivityScenario.launch(ManageAccountActivity::class.java)
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, started.component!!.className)
    }
}
