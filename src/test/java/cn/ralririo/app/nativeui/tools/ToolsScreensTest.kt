/*
 * Runs the tools list, tool detail and tool submission screens under Robolectric against the
 * StubApi server, and checks both what each screen shows and what the server stored. showTools
 * composes ToolsRoute, or ToolDetailRoute once a tool is tapped, inside a RecordingUriHandler that
 * collects opened links in place of launching them. waitFor and shown read the semantics tree,
 * while submissions reads the server's records back through ToolRepository. The submission tests
 * first register or sign in a user through StubApi, then pass that session to the screen.
 */
package cn.ralririo.app.nativeui.tools

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import cn.ralririo.app.StubApi
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.ToolRepository
import cn.ralririo.app.nativeui.ScreenHost
import cn.ralririo.app.nativeui.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ToolsScreensTest {
    @get:Rule
    val host = ScreenHost()
    private val rule = host.compose
    /**
     * Filled by RecordingUriHandler; JUnit makes a new instance for each test, so every test
     * starts with an empty list.
     */
    private val opened = mutableListOf<String>()
    /**
     * Incremented by ToolsRoute's onNavigateToAuth; read by the signed-out submission test.
     */
    private var authCalls = 0

    @Before
    fun start() {
        StubApi.ensureStarted()
    }

    /** The tools list as the NavHost joins it: a tap on a tool swaps in its detail. */
    private fun showTools(session: AuthSession? = null) = host.show {
        CompositionLocalProvider(LocalUriHandler provides RecordingUriHandler(opened)) {
            // Null shows the list and a tool id shows its detail; nothing here sets it back to
            // null, so a test can't return to the list.
            var toolId by remember { mutableStateOf<String?>(null) }
            // Signed out, both userId and sessionToken reach ToolsRoute as null.
            toolId?.let { ToolDetailRoute(it) } ?: ToolsRoute(
                session?.userId, session?.sessionToken, onOpenTool = { toolId = it }, onNavigateToAuth = { authCalls++ },
            )
        }
    }

    /**
     * Substring match, so for example "# ComfyUI" is found inside the longer text of the detail
     * page.
     */
    private fun waitFor(text: String) = rule.waitForText(text, substring = true)

    /**
     * Exact match, one Boolean per text in the order given: shown("ComfyUI", "Ollama") == [false,
     * true] means ComfyUI is gone and Ollama is on screen.
     */
    private fun shown(vararg texts: String) = texts.map { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }

    private fun openSubmission(session: AuthSession) {
        showTools(session)
        waitFor("ComfyUI")
        rule.onNodeWithText("投稿").performClick()
        waitFor("投稿新工具")
    }

    /**
     * Blocks on a direct repository call so that the assertions check what the server kept, not
     * what the UI shows.
     */
    private fun submissions(session: AuthSession) =
        runBlocking { ToolRepository().getMyToolSubmissions(session.userId, session.sessionToken).submissions }

    @Test
    fun browseFilterSearchAndOpenADetailAndItsUrl() {
        showTools()
        waitFor("ComfyUI")
        // The category chips come before the cards, whose category chips carry the same labels.
        rule.onAllNodesWithText("本地模型").onFirst().performClick()
        // The 本地模型 filter keeps Ollama and drops ComfyUI.
        assertEquals(listOf(false, true), shown("ComfyUI", "Ollama"))
        rule.onNodeWithText("全部").performClick()
        // The filter is reset to 全部 first, so the search alone has to narrow the list down to
        // ComfyUI.
        rule.onNodeWithText("搜索工具名称或介绍").performTextInput("节点")
        assertEquals(listOf(true, false, false), shown("ComfyUI", "Ollama", "提示词助手"))
        rule.onNodeWithText("ComfyUI").performClick()
        waitFor("# ComfyUI")
        assertEquals(listOf(true, true), shown("维护者：阿尔法", "GitHub 仓库 · comfyanonymous/ComfyUI"))
        rule.onNodeWithText("打开工具").performClick()
        // The link goes through LocalUriHandler, so it lands in opened.
        assertEquals(listOf("https://github.com/comfyanonymous/ComfyUI"), opened)
    }

    @Test
    fun anUnknownToolShowsTheServersMessage() {
        host.show { ToolDetailRoute("t-missing") }
        waitFor("工具不存在")
    }

    @Test
    fun aSignedOutUserWhoOpensSubmissionIsSentToAuth() {
        showTools()
        waitFor("ComfyUI")
        rule.onNodeWithText("投稿").performClick()
        // The tap goes to auth exactly once and the submission form never appears.
        assertEquals(1, authCalls)
        assertEquals(listOf(false), shown("投稿新工具"))
    }

    @Test
    fun submitATool_aBlankNameIsRefusedByTheServer() {
        // A fresh user has no submissions, hence "还没有投稿" and the later single().
        val me = runBlocking { StubApi.register() }
        openSubmission(me)
        waitFor("还没有投稿")
        rule.onNodeWithTag("tools:draft:url").performTextInput("https://tools.app.example/draw")
        // The name is still blank, so the server refuses the first submit.
        rule.onNodeWithText("提交投稿").performClick()
        waitFor("请填写工具名称和有效的链接")
        rule.onNodeWithTag("tools:draft:name").performTextInput("绘图小助手")
        rule.onNodeWithTag("tools:draft:category").performTextInput("图像生成")
        rule.onNodeWithText("提交投稿").performClick()
        waitFor("投稿已提交，获得 10 积分")
        waitFor("审核中")
        // single() also proves that the refused attempt stored nothing.
        val stored = submissions(me).single()
        assertEquals(listOf("绘图小助手", "图像生成", "https://tools.app.example/draw", "pending"),
            listOf(stored.name, stored.category, stored.url, stored.status))
    }

    @Test
    fun resubmitARejectedSubmissionWithAChangedField() {
        // 林小雨's seeded Fooocus submission was rejected with a review note.
        val lin = runBlocking { StubApi.signIn() }
        openSubmission(lin)
        waitFor("审核意见：请补充工具简介后重新提交。")
        rule.onNodeWithText("修改后重新提交").performClick()
        // Replaces the whole description field rather than appending to it.
        rule.onNodeWithTag("tools:draft:description").performTextReplacement("开箱即用的出图工具，支持中文提示词。")
        rule.onNodeWithText("重新提交").performClick()
        waitFor("已重新提交，等待审核")
        // single with the name filter fails if resubmitting added a second Fooocus entry instead
        // of updating the rejected one.
        val stored = submissions(lin).single { it.name == "Fooocus" }
        assertEquals(listOf("开箱即用的出图工具，支持中文提示词。", "pending"), listOf(stored.description, stored.status))
    }
}

/**
 * Appends every URI in call order and opens nothing.
 */
private class RecordingUriHandler(private val opened: MutableList<String>) : UriHandler {
    override fun openUri(uri: String) {
        opened += uri
    }
}
