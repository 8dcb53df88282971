/*
 * Tests the profile route through the ScreenHost rule, whose compose rule is reached as rule.
 * showMe composes MeRoute for a session or a guest with a fixed Magazine preference. Its theme,
 * style and post callbacks record into fields that the tests assert on, while the other navigation
 * callbacks do nothing. One test follows a post created through PostRepository from the profile
 * list through opening and deleting, then confirms on the server. The other checks that theme and
 * style picks reach the callbacks.
 */
package cn.ralririo.app.nativeui.me

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.ralririo.app.StubApi
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.PostRepository
import cn.ralririo.app.nativeui.ScreenHost
import cn.ralririo.app.nativeui.theme.RalriRioAppearanceStyle
import cn.ralririo.app.nativeui.theme.RalriRioThemeId
import cn.ralririo.app.nativeui.theme.RalriRioUiPreference
import cn.ralririo.app.nativeui.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class MeRouteTest {
    @get:Rule
    val host = ScreenHost()
    /**
     * The getter reads host.compose on every use rather than storing it.
     */
    private val rule get() = host.compose
    /**
     * These stay null until their callback fires, so a non-null value proves the route called it.
     */
    private var openedPost: String? = null
    private var theme: RalriRioThemeId? = null
    private var style: RalriRioAppearanceStyle? = null

    @Before
    fun start() {
        StubApi.ensureStarted()
    }

    private fun showMe(session: AuthSession?) = host.show {
        MeRoute(
            currentUserId = session?.userId, currentSessionToken = session?.sessionToken, user = session?.user,
            uiPreference = RalriRioUiPreference(RalriRioThemeId.Magazine),
            onThemeChange = { theme = it }, onAppearanceStyleChange = { style = it },
            onOpenEvents = {}, onOpenMessages = {}, onOpenFeedback = {}, onOpenSettings = {}, onOpenAbout = {},
            onOpenRankings = {}, onOpenImpact = {}, onOpenChat = {},
            onOpenPost = { openedPost = it }, onAuthAction = {}, onLogout = null
        )
    }

    @Test
    fun showsProfileStatsAndOwnPostsThenOpensAndDeletesOne() {
        val session = runBlocking { StubApi.register() }
        val postId = runBlocking {
            // The returned postId is kept to compare with the id the route passes to onOpenPost.
            PostRepository().createPost(session.userId, session.sessionToken, session.user.name, "", "我的第一篇", "正文", "作品分享").postId
        }
        showMe(session)
        rule.waitForText("我的第一篇")
        rule.onNodeWithText(session.user.name).assertExists()
        // A fresh account with one post shows a post count of 1.
        rule.onNodeWithText("帖子 1").assertExists()

        // Clicking the post reveals its actions; view reports the post id through onOpenPost.
        rule.onNodeWithText("我的第一篇").performClick()
        rule.onNodeWithText("查看").performClick()
        assertEquals(postId, openedPost)

        // After deletion the title is gone, the count drops to 0 and the server lists no posts for
        // the author.
        rule.onNodeWithText("删除").performClick()
        rule.waitForText("帖子已删除")
        rule.onAllNodesWithText("我的第一篇").assertCountEquals(0)
        rule.onNodeWithText("帖子 0").assertExists()
        assertTrue(runBlocking { PostRepository().getPosts(authorId = session.userId).posts }.isEmpty())
    }

    @Test
    fun themeAndStyleChoicesReachTheCallbacks() {
        // A guest can still reach the theme and style choices.
        showMe(null)
        rule.onNodeWithText("更换").performClick()
        rule.onNodeWithText("夜晚模式").performClick()
        rule.onNodeWithText("扁平").performClick()
        // The night mode option maps to Dark and the flat option maps to Flat.
        assertEquals(RalriRioThemeId.Dark, theme)
        assertEquals(RalriRioAppearanceStyle.Flat, style)
    }
}
