package cn.ralririo.app.nativeui

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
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
    val compose = createAndroidComposeRule<ComponentActivity>()

    fun show(content: @Composable () -> Unit) = compose.setContent { RalriRioTheme { content() } }

    override fun apply(base: Statement, description: Description): Statement = object : Statement() {
        override fun evaluate() {
            val context = ApplicationProvider.getApplicationContext<android.app.Application>()
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
            compose.apply(base, description).evaluate()
        }
    }
}

/** Waits for the network result that shows [text]. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
