package com.velrevik.hub

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrevik.hub.manage.ManageAccountActivity
import com.velrevik.hub.signin.SignInActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): signs the seed account Ada in through the form, then opens the
 * Hub for her, saving a screenshot of each screen under target/screens.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val signIn = ActivityScenario.launch(SignInActivity::class.java)
        compose.onNodeWithText("Email").performTextInput("ada@mail.example")
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Password").performTextInput("analytical-engine")
        compose.waitForIdle()
        signIn.onActivity { println("Sign-in screen: " + screenshot(it, "sign-in").absolutePath) }
        compose.onNodeWithText("Next").performClick()
        compose.waitFor { signIn.isFinishing() }

        val manage = ActivityScenario.launch<ManageAccountActivity>(
            Intent(ApplicationProvider.getApplicationContext(), ManageAccountActivity::class.java),
        )
        compose.waitForText("Ada Lovelace")
        compose.onNodeWithText("ada@mail.example").assertExists()
        manage.onActivity { println("Manage screen: " + screenshot(it, "manage").absolutePath) }
    }
}
