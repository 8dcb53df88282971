/*
 * Tests ChatRoute hosted directly in Robolectric-built ComponentActivity instances, with an empty
 * compose rule that attaches to whichever activity is showing. host builds an activity, gives
 * ChatRoute the session's id, token and name (or nulls for a guest), and waits for a seeded
 * channel name, so the channel list has loaded before the test continues. The unread-state test
 * destroys its first activity and hosts again, so whatever the first one recorded must still be
 * visible to the second.
 */
package cn.ralririo.app.nativeui.chat

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import cn.ralririo.app.StubApi
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.ChatRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val general = "AI 工具分享与经验交流"

    @Before
    fun start() {
        StubApi.ensureStarted()
    }

    /**
     * onNavigateToAuth defaults to doing nothing, for tests that never reach it.
     */
    private fun host(session: AuthSession?, onNavigateToAuth: () -> Unit = {}) =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().also { controller ->
            controller.get().setContent {
                // A guest passes a null id and token and an empty name.
                ChatRoute(session?.userId, session?.sessionToken, session?.user?.name.orEmpty(), "", onNavigateToAuth)
            }
            waitFor("作品展示")
        }

    /**
     * Matches by substring, so partial lines such as the online list count.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Counts exact matches immediately, without waiting.
     */
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    private fun scrollTo(text: String) {
        // The channel's messages load after it is opened: retry until the list holds the text.
        rule.waitUntil(10_000) {
            // isSuccess stays false until the list holds a matching item, which keeps the wait
            // polling.
            runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
        }
        waitFor(text)
    }

    @Test
    fun channelsAreSearchedFilteredOpenedAndStaySeen() {
        val me = runBlocking { StubApi.register() }
        val first = host(me)
        // The first channel is open; the header names it with a "#". It counts as seen once its
        // messages and presence have loaded (a reader who leaves before still has it unread).
        assertEquals(1, count(general))
        waitFor("在线：${me.user.name}")
        // The first text field is the channel search; typing into it filters the general channel
        // out of the list.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("作品")
        rule.waitUntil { count(general) == 0 }
        rule.onAllNodes(hasSetTextAction())[0].performTextClearance()
        // The unread filter hides the general channel, which is already seen, and leaves exactly
        // one channel marked unread.
        rule.onNodeWithText("未读").performClick()
        rule.waitUntil { count(general) == 0 }
        assertEquals(1, rule.onAllNodesWithContentDescription("有未读消息").fetchSemanticsNodes().size)

        rule.onNodeWithText("作品展示").performClick()
        scrollTo("欢迎在这里晒出挑战赛作品！")
        scrollTo("在线：${me.user.name}")
        rule.onNodeWithText("本频道 1 人在线", substring = true).assertExists()
        // Once the second channel is opened, nothing is unread, so the unread filter shows the
        // empty-list message.
        scrollTo("没有符合条件的频道")

        // Tearing down the first activity and hosting a new one checks that the seen state
        // outlives the activity.
        first.pause().stop().destroy()
        host(me)
        rule.onNodeWithText("未读").performClick()
        waitFor("没有符合条件的频道")
        assertEquals(0, rule.onAllNodesWithContentDescription("有未读消息").fetchSemanticsNodes().size)
    }

    @Test
    fun signedInUserSendsAMessageButNotAnEmptyDraft() {
        val me = runBlocking { StubApi.register() }
        host(me)
        rule.onNodeWithText("发送").performClick()
        // An empty draft gets the server's blank-text error, and no message is stored for this
        // user.
        waitFor("text must not be blank")
        val mine = { runBlocking { ChatRepository().getChatMessages("general").messages.filter { it.userId == me.userId } } }
        assertTrue(mine().isEmpty())

        // The user id makes the text unique to this run.
        val text = "@小R 有人在吗 ${me.userId}"
        // The second text field is the message composer; the first is the channel search.
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(text)
        rule.onNodeWithText("发送").performClick()
        // Mentioning 小R produces a notice that one user was notified.
        waitFor("已通知 1 位")
        scrollTo(text)
        assertEquals(listOf(text), mine().map { it.text })
    }

    @Test
    fun guestReadsButIsSentToAuthToSend() {
        var authRequests = 0
        host(null) { authRequests++ }
        scrollTo("大家最近都在用什么画图工具？")
        rule.onNodeWithText("登录发言").performClick()
        // The guest's send control calls onNavigateToAuth exactly once.
        assertEquals(1, authRequests)
    }
}
