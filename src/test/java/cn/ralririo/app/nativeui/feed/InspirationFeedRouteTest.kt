/*
 * Drives the inspiration feed route in Robolectric against the server that StubApi starts. It
 * checks that refresh picks up a post created through PostRepository, that the keyword search and
 * the category chip narrow the list, and that clearing restores it. It also checks that publishing
 * from the composer with one picked image stores the post with an uploaded image URL. showScreen
 * builds, sets up and fills a ComponentActivity, and each test then drives the route through the
 * compose rule's tap and waitForText helpers. The seeded strings are internal, so other tests in
 * the package can match them too.
 */
package cn.ralririo.app.nativeui.feed

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import cn.ralririo.app.StubApi
import cn.ralririo.app.data.PostRepository
import cn.ralririo.app.nativeui.tap
import cn.ralririo.app.nativeui.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A seeded post of the replacement server, and the comment seeded on it. */
internal const val SEEDED_POST = "用 ComfyUI 搭了一个批量出图工作流"
internal const val SEEDED_COMMENT = "节点图能分享一下吗？"

/** Hosts a screen in a plain ComponentActivity, as the app's NavHost would. */
internal fun showScreen(content: @Composable () -> Unit) =
    Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply { setContent(content = content) }

/**
 * The tall window in the qualifier gives the lazy feed room to compose many cards at once, so
 * waitForText can find posts without scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class InspirationFeedRouteTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun start() {
        // Every route loads from the server, so the server must be up before anything is composed;
        // the same call later returns the base URL that upload paths are checked against.
        StubApi.ensureStarted()
    }

    @Test
    fun browseRefreshSearchFilterAndClear() {
        val question = "新手提问：本地部署大模型需要什么配置？"
        showScreen { InspirationFeedRoute(onOpenPostDetail = {}) }
        // Waiting for the seeded post proves the first load has finished before the new post
        // exists, so only the refresh below can bring the new title in.
        rule.waitForText(SEEDED_POST)
        // The nanoTime suffix keeps the title unique on a server shared by all tests, so
        // waitForText cannot match a post left by another run.
        val title = "刷新可见 ${System.nanoTime()}"
        // The post is created behind the screen's back with a freshly registered account; the list
        // already shown does not contain it until it is refreshed.
        runBlocking {
            val me = StubApi.register()
            PostRepository().createPost(me.userId, me.sessionToken, me.user.name, "", title, "正文", "闲聊随笔")
        }
        rule.tap("刷新")
        rule.waitForText(title)

        rule.tap("搜索")
        // Once search is open, the search box is the only node with a set-text action.
        rule.onNode(hasSetTextAction()).performTextInput("ComfyUI")
        rule.tap("执行搜索")
        // The keyword must hide the question post and keep the seeded post, whose title contains
        // it.
        rule.waitForText(question, shown = false)
        rule.waitForText(SEEDED_POST)
        // Clearing drops the keyword, which the question reappearing proves.
        rule.tap("清空")
        rule.waitForText(question)

        // The category chip keeps the question and hides the seeded post; the following clear
        // removes this filter as well.
        rule.tap("问答讨论")
        rule.waitForText(SEEDED_POST, shown = false)
        rule.waitForText(question)
        rule.tap("清空")
        rule.waitForText(SEEDED_POST)
    }

    @Test
    fun publishWithOnePickedImage() {
        val me = runBlocking { StubApi.register() }
        // The uri is only a key; the content resolver shadow below maps it to the png bytes.
        val uri = Uri.parse("content://cn.ralririo.test/picked.png")
        val png = java.util.Base64.getDecoder()
            .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
        // The replacement registry answers every launch at once with a one-item list holding the
        // uri, so the upload button gets a picked image without any system picker.
        val picker = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(
                    requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?,
                ) {
                    dispatchResult(requestCode, listOf(uri))
                }
            }
        }
        // Toggling onFeed swaps the feed for a detail placeholder and back, as navigating to a
        // post and returning would.
        var onFeed by mutableStateOf(true)
        val activity = showScreen {
            // The holder keeps the feed's saved state while it is away, as the NavHost does.
            val holder = rememberSaveableStateHolder()
            if (onFeed) {
                // The fixed key "feed" ties saved state to this slot, so on return the route gets
                // back what it saved, including that it already handled the launch signal.
                holder.SaveableStateProvider("feed") {
                    CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) {
                        // Launch signal 1 opens the composer on first show; the same value is
                        // passed again after the round trip, which the final assertion depends on.
                        InspirationFeedRoute(me.userId, me.sessionToken, me.user.name, null, composerLaunchSignal = 1, onOpenPostDetail = {})
                    }
                }
            } else {
                Text("帖子详情")
            }
        }
        // The stream only has to be in place before the upload tap, because the image is read only
        // when the upload runs.
        shadowOf(activity.contentResolver).registerInputStream(uri, png.inputStream())
        val title = "带图灵感 ${System.nanoTime()}"
        rule.waitForText("发布")
        // In the composer, the first text field takes the title and the second takes the body.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(title)
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("一张图的正文")
        rule.tap("教程指南")
        rule.tap("上传图片")
        // The counter shows one image against INSPIRATION_COMPOSER_MAX_IMAGES, proving the picked
        // uri was accepted.
        rule.waitForText("1/$INSPIRATION_COMPOSER_MAX_IMAGES")
        rule.tap("发布")
        rule.waitForText("已发布到灵感中心")
        rule.waitForText(title)

        // single() fails unless the fresh account has exactly this one post.
        val stored = runBlocking { PostRepository().getPosts(authorId = me.userId) }.posts.single()
        assertEquals(listOf(title, "教程指南"), listOf(stored.title, stored.category))
        // The message argument prints the actual URL on failure; the prefix proves the image was
        // uploaded to the server rather than kept as the local content uri.
        assertTrue(stored.imageUrls.single(), stored.imageUrls.single().startsWith(StubApi.ensureStarted() + "/uploads/"))

        // Back on the feed, the launch signal already handled does not reopen the composer.
        onFeed = false
        // Seeing the placeholder confirms the feed left composition before it is brought back.
        rule.waitForText("帖子详情")
        onFeed = true
        rule.waitForText("灵感中心")
        // No publish node means the composer stayed closed, because the saved state shows signal 1
        // was already consumed.
        assertEquals(0, rule.onAllNodesWithText("发布").fetchSemanticsNodes().size)
    }
}
