// TestDispatcher's constructor is internal to kotlinx-coroutines-test; the compose rule takes only
// a TestDispatcher as its effects' dispatcher.
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.velrevik.hub

import android.os.Handler
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.TestDispatcher
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/**
 * The compose rule's dispatcher for the app's effects, as on a device: a coroutine that awaited the
 * stand-in goes on in the main thread, not in the worker thread that got the reply (where it would
 * run Compose's Recomposer beside the main thread's frames and lose changes). In the main thread it
 * runs at once, as the rule's own unconfined dispatcher does. A dispatch is always needed: the
 * rule asks once, in the main thread, when it wraps a coroutine.
 */
class MainThreadTestDispatcher : TestDispatcher() {
    override val scheduler = TestCoroutineScheduler()

    override fun isDispatchNeeded(context: CoroutineContext) = true

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) block.run() else Handler(Looper.getMainLooper()).post(block)
    }
}

/**
 * The compose rule of the tests: an empty one whose effects run on [MainThreadTestDispatcher].
 * After each test it runs what is left on the main looper before Robolectric's reset drops it:
 * Compose's own sender of snapshot changes is among it, and once dropped it never sends again.
 */
@OptIn(ExperimentalTestApi::class)
fun mainThreadComposeRule(): ComposeTestRule = MainThreadComposeRule(createEmptyComposeRule(MainThreadTestDispatcher()))

private class MainThreadComposeRule(private val rule: ComposeTestRule) : ComposeTestRule by rule {
    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            try {
                rule.apply(base, description).evaluate()
            } finally {
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
    }
}
