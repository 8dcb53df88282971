package cn.ralririo.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README, "Start the app"), not a test: `mvn -B test -Dtest=StartApp`. It starts
 * the replacement API server (stubs/) on 127.0.0.1, points the app at it, launches MainActivity
 * under Robolectric (the Android host here), prints the texts of the first screen and saves a
 * picture of it to target/first-screen.png. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                println("[start] API server: ${StubApi.ensureStarted()}")
                base.evaluate()
            }
        }
    }.around(compose)

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    @Test
    fun start() {
        // The first screen is up once the session check and the feed's first load are done.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("条灵感", substring = true).fetchSemanticsNodes().isNotEmpty() }
        println("[start] first screen:")
        compose.onAllNodes(isRoot()).fetchSemanticsNodes(false).flatMap { all(it) }
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty() }
            .forEach { println("  $it") }
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/first-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] picture: ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
    }
}
