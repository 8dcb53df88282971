/*
 * Exercises the feedback route against the StubApi server. It covers the public square's status,
 * keyword and category filters, refusal of empty submissions and storage of a real one, and
 * toggling support in step with the server's count. open puts the route into a fresh
 * ComponentActivity with a session's id and token, or nulls for a guest. signIn supplies a ready
 * session. Results are read back through FeedbackRepository, so each UI action is checked against
 * what the server stored.
 */
package cn.ralririo.app.nativeui.feedback

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import cn.ralririo.app.StubApi
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.FeedbackRepository
import cn.ralririo.app.data.FeedbackSubmissionDraft
import cn.ralririo.app.nativeui.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A tall screen composes the whole list, so absent items are really absent.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class FeedbackScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun server() {
        StubApi.ensureStarted()
    }

    /**
     * With the default null session the route is signed out; onAuth records when the route asks to
     * navigate to sign-in.
     */
    private fun open(session: AuthSession? = null, onAuth: () -> Unit = {}) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            FeedbackRoute(currentUserId = session?.userId, sessionToken = session?.sessionToken, onNavigateToAuth = onAuth)
        }
    }

    private fun signIn() = runBlocking { StubApi.signIn() }

    @Test
    fun squareFiltersByStatusKeywordAndCategory() {
        var authOpened = false
        open(onAuth = { authOpened = true })
        rule.waitForText("希望出一个桌面端。")
        // A guest's submit button asks for sign-in and calls onNavigateToAuth instead of
        // submitting.
        rule.onNodeWithText("登录后提交").performClick()
        assertEquals(true, authOpened)

        // Several nodes carry this status label, and the first one is clicked as the filter.
        rule.onAllNodesWithText("已采纳").onFirst().performClick()
        rule.waitForText("希望出一个桌面端。", shown = false)
        rule.waitForText("希望帖子列表支持按工具筛选。")
        // Resetting the status to all before searching lets the keyword alone decide which items
        // remain.
        rule.onNodeWithText("全部").performClick()
        rule.onNodeWithText("搜索反馈内容").performTextInput("桌面")
        rule.onNodeWithText("搜索").performClick()
        rule.waitForText("希望帖子列表支持按工具筛选。", shown = false)
        rule.waitForText("希望出一个桌面端。")

        // Replacing the keyword with empty text and searching again lifts the keyword filter,
        // which the tool item reappearing shows.
        rule.onNodeWithText("桌面").performTextReplacement("")
        rule.onNodeWithText("搜索").performClick()
        rule.waitForText("希望帖子列表支持按工具筛选。")
        // The category filter must keep an item and a title from that category and hide items from
        // others.
        rule.onNodeWithText("活动机制").performClick()
        rule.waitForText("希望帖子列表支持按工具筛选。", shown = false)
        rule.waitForText("报名成功后希望能收到开赛提醒。")
        rule.waitForText("活动榜单补充冲榜节奏提示")
        rule.waitForText("消息中心体验优化", shown = false)
    }

    @Test
    fun submitStoresFeedbackAndRefusesEmptyContent() {
        val session = signIn()
        open(session)
        rule.waitForText("提交反馈")
        // The chosen page section is stored with the submission and asserted below as pageSection.
        rule.onAllNodesWithText("活动广场").onFirst().performClick()
        // Submitting with empty content must show the validation error instead of sending.
        rule.onNodeWithText("提交反馈").performClick()
        rule.waitForText("请先描述问题或改进建议")

        // The nanoTime suffix makes the content unique, so the keyword lookup below matches this
        // submission only.
        val content = "报名页的倒计时不准-${System.nanoTime()}"
        rule.onNodeWithText("描述问题或改进建议").performTextInput(content)
        rule.onNodeWithText("提交反馈").performClick()
        rule.waitForText("反馈已提交，公开广场会同步处理状态。")
        // single() fails if the keyword matches none or more than one stored item.
        val stored = runBlocking { FeedbackRepository().getPublicFeedbackSubmissions(keyword = content) }.items.single()
        assertEquals(listOf(session.userId, "活动广场"), listOf(stored.userId, stored.pageSection))
    }

    @Test
    fun supportTogglesWithTheServerCount() {
        val session = signIn()
        val content = "支持计数-${System.nanoTime()}"
        // The item is seeded through the repository before the screen opens, so it is already in
        // the first load.
        runBlocking {
            FeedbackRepository().submitFeedback(session.userId, session.sessionToken, FeedbackSubmissionDraft(content, "聊天"))
        }
        open(session)
        rule.waitForText("提交反馈")
        rule.onNodeWithText("搜索反馈内容").performTextInput(content)
        rule.onNodeWithText("搜索").performClick()
        // The search box holds the text and the whole square lists the item too: the search has
        // answered once a single item, with one support button, is left.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("支持 0").fetchSemanticsNodes().size == 1 }
        rule.waitForText(content)
        // The lambda queries the server on every call, so each assertion reads the count after the
        // latest toggle.
        val serverCount = { runBlocking { FeedbackRepository().getPublicFeedbackSubmissions(keyword = content) }.items.single().supportCount }

        // One click supports and a second withdraws; both the label and the server count go from 0
        // to 1 and back to 0.
        rule.onNodeWithText("支持 0").performClick()
        rule.waitForText("已支持 1")
        assertEquals(1, serverCount())
        rule.onNodeWithText("已支持 1").performClick()
        rule.waitForText("支持 0")
        assertEquals(0, serverCount())
    }
}
