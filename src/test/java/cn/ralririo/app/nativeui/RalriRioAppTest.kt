/*
 * Drives the whole app from MainActivity against the StubApi server. It covers cold start with
 * session validation, bottom tabs and drawer routes, publishing, chat, the admin entry, sign-out,
 * and theme choice. The RuleChain starts the server before the compose rule launches the activity.
 * The StandardTestDispatcher runs UI coroutines only as the test clock advances, so every action
 * is followed by a wait for the text it should produce. Helpers read SessionStore and
 * UiPreferencesStore on the current activity, and relaunch writes or clears the stored session and
 * recreates the activity, which is how each test changes who is signed in.
 */
package cn.ralririo.app.nativeui

import android.os.Looper
import android.util.TypedValue
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import cn.ralririo.app.MainActivity
import cn.ralririo.app.R
import cn.ralririo.app.StubApi
import cn.ralririo.app.data.AuthRepository
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.ChatRepository
import cn.ralririo.app.data.SessionStore
import cn.ralririo.app.data.UiPreferencesStore
import cn.ralririo.app.nativeui.theme.RalriRioThemeId
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The whole program from MainActivity against the replacement API server, on a tall screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class RalriRioAppTest {
    // Composition coroutines resume on the main thread, as in the app, not on the I/O thread. They
    // run as the test clock advances, so each click waits for what it should show.
    @OptIn(ExperimentalTestApi::class)
    private val compose = createAndroidComposeRule(MainActivity::class.java, StandardTestDispatcher())

    // The server is started (and the app pointed at it) before the rule launches the activity.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            // Starting the server here, outside the compose rule's statement, means it is running
            // before MainActivity is created.
            override fun evaluate() {
                StubApi.ensureStarted()
                base.evaluate()
            }
        }
    }.around(compose)

    /**
     * Part of the feed's count line; it appears only once posts have loaded, so it marks the
     * inspiration tab as ready.
     */
    private val feed = "条灵感 · 当前显示"

    /**
     * Polls for up to ten seconds; comparing isEmpty() with gone covers both "appears" and
     * "disappears" with one condition.
     */
    private fun waitFor(text: String, substring: Boolean = false, gone: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() == gone }

    /**
     * Checks at once without waiting, so it is only meaningful after a wait has settled the
     * screen.
     */
    private fun absent(text: String) = assertTrue(compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty())

    private fun store() = SessionStore(compose.activity)

    /**
     * Magazine is the fallback, so reading Magazine means no theme has been stored, unless
     * Magazine itself was chosen.
     */
    private fun theme() = UiPreferencesStore(compose.activity).readUiPreference(RalriRioThemeId.Magazine).themeId

    /** Stores [session] (or none) and starts the activity again; waits until the shell is back. */
    private fun relaunch(session: AuthSession?) {
        // The store is changed before recreate so that the new activity starts from this session
        // or from none.
        if (session == null) store().clearSession() else store().saveSession(session)
        compose.activityRule.scenario.recreate()
        // The shell counts as back when either the drawer button or a back button exists, which
        // covers top-level and pushed screens alike.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription("打开侧边导航") or hasContentDescription("返回")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Clicks the node with [text] (or, with [icon], that content description) and waits to see [thenSee]. */
    private fun click(text: String, thenSee: String, icon: Boolean = false, substring: Boolean = false) {
        (if (icon) compose.onNodeWithContentDescription(text) else compose.onNodeWithText(text)).performClick()
        // Waiting on a follow-up text rather than idling makes each click wait for the result its
        // coroutines produce.
        waitFor(thenSee, substring)
    }

    @Test
    fun coldStartChecksTheStoredSession() {
        waitFor(feed, substring = true)
        // The activity started in the splash theme, which hands over to Theme.App.
        val post = TypedValue()
        // Resolves postSplashScreenTheme from the activity's current theme; it must point at
        // Theme_App.
        compose.activity.theme.resolveAttribute(androidx.core.splashscreen.R.attr.postSplashScreenTheme, post, true)
        assertEquals(R.style.Theme_App, post.resourceId)

        val admin = runBlocking { StubApi.signIn("13800000001", "admin2024") }
        // The admin session with an unknown token must be rejected by the start-up check, which
        // clears the store and leaves no theme saved.
        relaunch(admin.copy(sessionToken = "revoked"))
        assertNull(store().readSession())
        assertEquals(RalriRioThemeId.Magazine, theme())

        // The first frame is the loader, read before the getUser check may run and end.
        store().saveSession(admin)
        // Saves the valid admin session and recreates the activity to watch the loader.
        compose.activityRule.scenario.recreate()
        // Idling the main looper draws the first frame without advancing the test dispatcher, so
        // the session check has not yet finished.
        shadowOf(Looper.getMainLooper()).idle()
        // Reads semantics straight from the compose view under android.R.id.content instead of
        // through the rule's finders, so only the frame already drawn is inspected.
        val root = (compose.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0)
        val shown = (root as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(false).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
        // The loader frame must hold exactly these two texts and nothing else.
        assertEquals(listOf("账号", "正在同步你的登录状态"), shown.map { it.text })
        waitFor(feed, substring = true)
        // A valid session survives the check unchanged, and the account's theme preference, Dark,
        // is written to the local store.
        assertEquals(admin.sessionToken, store().readSession()?.sessionToken)
        assertEquals(RalriRioThemeId.Dark, theme())
        compose.onNodeWithContentDescription("打开侧边导航").performClick()
        waitFor("阿尔法")
    }

    @Test
    fun tabsDrawerDetailAndPublish() {
        waitFor(feed, substring = true)
        // Each bottom tab is clicked by content description and must show a text unique to its
        // screen; the last pair returns to the feed.
        for ((tab, text) in listOf("群聊广场" to "搜索频道", "活动" to "活动广场", "我的" to "账号与安全", "灵感" to feed)) {
            click(tab, text, icon = true, substring = true)
        }
        click("打开侧边导航", "全部入口", icon = true)
        (drawerDestinations + AppDestination.Settings).forEach { compose.onNodeWithText(it.description).assertExists() }
        compose.onNodeWithContentDescription("关闭侧边导航").performClick()
        waitFor("全部入口", gone = true)
        // The drawer is reopened before each entry, because choosing an entry closes it.
        for ((label, text) in listOf("工具" to "工具智库", "排行榜" to "创作者榜", "影响力中心" to "登录后同步影响力",
            "消息中心" to "集中查看互动、活动和系统通知。", "反馈广场" to "我要反馈")) {
            click("打开侧边导航", "全部入口", icon = true)
            click(label, text)
        }

        click("灵感", feed, icon = true, substring = true)
        // A signed-out reader opens a seeded post, and the detail page offers a sign-in prompt
        // instead of interaction.
        click("用 ComfyUI 搭了一个批量出图工作流", "登录后互动")
        compose.onNodeWithText("返回").performClick()
        // Waiting for the back button to disappear confirms that the detail screen has closed
        // before the feed is checked.
        waitFor("返回", gone = true)
        waitFor(feed, substring = true)

        // Publishing needs a session: signed out it opens Auth, signed in the composer.
        click("发布", "进入账号", icon = true)
        compose.onNodeWithText("返回").performClick()
        waitFor("进入账号", gone = true)
        // Once a session is stored, the same publish button opens the composer instead of Auth.
        relaunch(runBlocking { StubApi.signIn() })
        click("发布", "写下这条灵感", icon = true)
    }

    @Test
    fun chatSendsByTouchBesideTheLauncher() {
        val session = runBlocking { StubApi.signIn() }
        relaunch(session)
        click("群聊广场", "说点什么…", icon = true)
        // System.nanoTime() makes the text unique among earlier messages on the same server, so
        // the later checks cannot match an older message.
        val text = "@小R 请问春季挑战赛几号截止？${System.nanoTime()}"
        compose.onNodeWithText("说点什么…").performTextInput(text)
        // performClick touches the button's centre, where the launcher would take the tap.
        compose.onNodeWithText("发送").performClick()
        // The draft empties once the server has the message; the channel then reloads to show it.
        waitFor("说点什么…")
        // waitForText scrolls the channel's list until the new message shows.
        compose.waitForText(text)
        // The server, read through ChatRepository, must hold the message under this user's id.
        val sent = runBlocking { ChatRepository().getChatMessages("general").messages }
        assertTrue(sent.any { it.userId == session.userId && it.text == text })
    }

    @Test
    fun adminEntryOnlyForAdmins() {
        relaunch(runBlocking { StubApi.signIn() })
        click("打开侧边导航", "林小雨", icon = true)
        // A regular user's open drawer must not list the admin panel entry.
        absent("内容管理面板")

        // The drawer stays open across the relaunch.
        relaunch(runBlocking { StubApi.signIn("13800000001", "admin2024") })
        waitFor("阿尔法")
        compose.onNodeWithText("内容管理面板").performClick()
        waitFor("全部入口", gone = true)
        // The admin entry closes the drawer and starts an activity for the site's admin page,
        // which is read back from Robolectric's shadow.
        assertEquals("https://www.app.example/admin", shadowOf(compose.activity).nextStartedActivity.dataString)
    }

    @Test
    fun logOutFromDrawerAndMe() {
        // The same sign-out flow runs from the drawer and from the Me tab, each with a new
        // session.
        for (open in listOf("打开侧边导航", "我的")) {
            val session = runBlocking { StubApi.signIn() }
            relaunch(session)
            click(open, "退出登录", icon = true)
            click("退出登录", "未登录")
            assertNull(store().readSession())
            // After sign-out the server rejects the old token, so logging out also ends the
            // session on the server.
            val error = runBlocking { StubApi.failure { AuthRepository().getCurrentUser(session.sessionToken) } }
            assertEquals("UNAUTHENTICATED", error.code)
        }
    }

    @Test
    fun themeOnMeAndSignInFromAuth() {
        waitFor(feed, substring = true)
        click("我的", "更换", icon = true)
        click("更换", "海洋模式")
        // Choosing the ocean theme updates the Me screen's theme line.
        click("海洋模式", "海洋模式 · ", substring = true)
        // The relaunch is signed out, so the theme must persist locally without any session.
        relaunch(null)
        assertEquals(RalriRioThemeId.Ocean, theme())
        waitFor("海洋模式 · ", substring = true)

        click("登录 / 注册", "进入账号")
        // Switching to password mode brings up the password field.
        click("密码", "登录密码")
        compose.onNodeWithText("手机号或邮箱").performTextInput("13800000001")
        compose.onNodeWithText("登录密码").performTextInput("admin2024")
        click("进入账号", "阿尔法")
        absent("进入账号")
        assertEquals("u-admin", store().readSession()?.userId)
        // Signing in as the admin replaces the locally chosen Ocean theme with the account's Dark
        // preference.
        assertEquals(RalriRioThemeId.Dark, theme())
    }
}
