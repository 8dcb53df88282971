/*
 * Provides a JUnit rule that shows one screen inside RalriRioTheme in a bare ComponentActivity,
 * plus two ComposeTestRule helpers for waiting on text and tapping it. The rule wraps its compose
 * rule's statement, so the activity is known to the package manager before the compose rule
 * launches it. waitForText also scrolls the first scrollable list toward the text on every poll,
 * so items below the fold can count as shown. tap builds on waitForText and clicks the first
 * match.
 */
package cn.ralririo.app.nativeui

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import cn.ralririo.app.nativeui.theme.RalriRioTheme
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/**
 * Hosts a screen in a plain ComponentActivity under the app theme, before the shell joins. The
 * manifest does not declare that activity, so it is registered with Robolectric first.
 */
class ScreenHost : TestRule {
    /**
     * Public so that tests can use its finders and waits once show has set the content.
     */
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Wraps every screen in RalriRioTheme, so colours and typography match the app.
     */
    fun show(content: @Composable () -> Unit) = compose.setContent { RalriRioTheme { content() } }

    override fun apply(base: Statement, description: Description): Statement = object : Statement() {
        override fun evaluate() {
            val context = ApplicationProvider.getApplicationContext<android.app.Application>()
            // addActivityIfNotPresent makes the registration harmless when it is repeated for each
            // test in the same process.
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
            // The compose rule's statement runs inside this one, so the registration happens
            // before the activity starts.
            compose.apply(base, description).evaluate()
        }
    }
}

/** Waits until a node with [text] shows (scrolling the screen's list to it) or, with shown false, none does. */
fun ComposeTestRule.waitForText(text: String, shown: Boolean = true, substring: Boolean = false) =
    waitUntil(10_000) {
        // Only the first node with a scroll action is scrolled, so on a screen with several lists
        // only that one is searched.
        val lists = onAllNodes(hasScrollAction())
        if (shown && lists.fetchSemanticsNodes().isNotEmpty()) {
            // performScrollToNode fails while no item matches, for example before data arrives;
            // runCatching absorbs that so the poll keeps going.
            runCatching { lists[0].performScrollToNode(hasText(text, substring)) }
        }
        // With shown false the wait succeeds only once no node carries the text.
        onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() == shown
    }

fun ComposeTestRule.tap(text: String, substring: Boolean = false) {
    waitForText(text, substring = substring)
    // Several nodes may share the text; the first in tree order is clicked.
    onAllNodesWithText(text, substring)[0].performClick()
}
