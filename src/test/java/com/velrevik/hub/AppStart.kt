package com.velrevik.hub

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrevik.core.auth.VelrevikAccountManager
import com.velrevik.hub.manage.ManageAccountActivity
import com.velrevik.hub.signin.SignInActivity
import org.junit.Assert.assertNotNull
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): signs the seed account Ada in through SignInActivity's form,
 * and opens the Hub for her, saving a screenshot of each screen under target/screens. Each screen
 * has its own test.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AppStart {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val compose = mainThreadComposeRule()

    @Test
    fun signInThroughTheForm() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().windowFocusChanged(true)
        compose.onNodeWithText("Email").performTextInput("ada@mail.example")
        compose.onNodeWithText("Next").performScrollTo().performClick()
        compose.onNodeWithText("Password").performTextInput("analytical-engine")
        compose.waitForIdle()
        println("Sign-in screen: " + screenshot(signIn.get(), "sign-in").absolutePath)
        compose.onNodeWithText("Next").performScrollTo().performClick()
        compose.waitFor { signIn.get().isFinishing }
        assertNotNull(VelrevikAccountManager(signIn.get()).accountByEmail("ada@mail.example"))
    }

    @Test
    fun hubForTheSignedInAccount() {
        standIn.signInOnDevice("ada@mail.example", "analytical-engine")
        val manage = Robolectric.buildActivity(ManageAccountActivity::class.java).setup().windowFocusChanged(true)
        compose.waitForText("Ada Lovelace")
        compose.waitForText("ada@mail.example")
        println("Manage screen: " + screenshot(manage.get(), "manage").absolutePath)
    }
}
