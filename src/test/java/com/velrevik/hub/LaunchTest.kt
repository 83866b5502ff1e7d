package com.velrevik.hub

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrevik.hub.signin.SignInActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LaunchTest {
    @get:Rule
    val rule = createAndroidComposeRule<SignInActivity>()

    @Test
    fun signInOpensOnTheEmailStep() {
        rule.onNodeWithText("Use your Velrevik account").assertExists()
        rule.onNodeWithText("Email").assertExists()
    }
}
