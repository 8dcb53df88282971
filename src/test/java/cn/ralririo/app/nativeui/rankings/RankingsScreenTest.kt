/*
 * Tests the rankings route for a guest, a signed-in user and a session the server rejects.
 * Expected names and scores are read first from RankingsRepository, EventRepository and
 * InfluenceRepository, so the assertions follow whatever the server serves. show composes the
 * route in a fresh activity. see scrolls the route's list until a text appears, and click scrolls
 * to a text and then clicks the clickable node carrying it, which is how tabs and events are
 * chosen.
 */
package cn.ralririo.app.nativeui.rankings

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import cn.ralririo.app.StubApi
import cn.ralririo.app.data.EventRepository
import cn.ralririo.app.data.InfluenceRepository
import cn.ralririo.app.data.RankingsRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RankingsScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun start() {
        StubApi.ensureStarted()
    }

    private fun show(userId: String?, token: String?, onNavigateToAuth: () -> Unit = {}) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            RankingsRoute(userId, token, onNavigateToAuth)
        }
    }

    /** Scrolls the list to [text], waiting for it to appear. */
    private fun see(text: String) = rule.waitUntil(10_000) {
        // The scroll throws while the text is missing; runCatching turns that into false so
        // waitUntil retries for up to 10 seconds.
        runCatching { rule.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    private fun click(text: String) {
        see(text)
        // A label can sit on several nodes, so the click also requires a click action.
        rule.onNode(hasText(text) and hasClickAction()).performClick()
    }

    @Test
    fun guestSeesCreatorsAndEventBoardsAndIsAskedToSignInForImpact() {
        val hunter = runBlocking { RankingsRepository().getOpenClawHuntLeaderboard() }.leaderboard.first()
        // The event must have its leaderboard enabled so that its showcase has a leader to look
        // for.
        val event = runBlocking { EventRepository().getEvents() }.events.first { it.leaderboardEnabled }
        val leader = runBlocking { EventRepository().getEventShowcase(event.id) }.leaderboard.first()
        var askedToSignIn = false
        show(null, null) { askedToSignIn = true }
        see(hunter.userName)
        see("${hunter.hunterCredits}")
        click("活动榜")
        click(event.title)
        see(leader.userName)
        see("${leader.score}")
        // The impact board needs a session; the guest gets a prompt whose button calls
        // onNavigateToAuth.
        click("影响力榜")
        see("登录后查看影响力榜")
        click("去登录")
        assertTrue(askedToSignIn)
    }

    @Test
    fun signedInUserSeesTheImpactBoardAndRank() {
        val me = runBlocking { StubApi.register() }
        val board = runBlocking { InfluenceRepository().getInfluenceLeaderboard(me.userId, me.sessionToken) }
        show(me.userId, me.sessionToken)
        click("影响力榜")
        see(board.leaderboard.first().name)
        see("我的排名 #${board.myRank}")
        // A signed-in user gets the board instead of the prompt.
        rule.onNodeWithText("登录后查看影响力榜").assertDoesNotExist()
    }

    @Test
    fun aRejectedSessionShowsItsErrorBesideTheBoards() {
        // The server rejects this token, so the impact load shows an error, while the event board
        // still loads its score column beside the error.
        show("u-lin", "expired-token")
        see("加载出错")
        click("活动榜")
        see("榜单得分")
        see("加载出错")
    }
}
