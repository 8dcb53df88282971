/*
 * Checks the impact route for a newly registered account. It covers the level, credits, tasks,
 * season pass and leaderboard shown on screen, a daily check-in that pays once, task and pass
 * rewards that can be claimed once, and a helper that patches state after a pass claim. start
 * registers a fresh user for each test and composes the route with a view model from
 * ImpactViewModel.Factory, keeping a handle so tests can call it directly. see scrolls the
 * screen's list until a text is found, and credits reads the balance from InfluenceRepository to
 * compare with the screen.
 */
package cn.ralririo.app.nativeui.impact

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.ralririo.app.StubApi
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.InfluenceClaimPassRewardResult
import cn.ralririo.app.data.InfluenceRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImpactScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val influence = InfluenceRepository()
    private lateinit var me: AuthSession
    /**
     * Assigned during composition, so it is only usable after setContent has composed in start.
     */
    private lateinit var model: ImpactViewModel

    @Before
    fun start() {
        StubApi.ensureStarted()
        // A new account per test starts with no credits and no check-in, which the exact credit
        // sums below rely on.
        me = runBlocking { StubApi.register() }
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // The route is handed this same instance, so calls on model act on the state the
            // screen shows.
            model = viewModel(factory = ImpactViewModel.Factory(me.userId, me.sessionToken))
            ImpactRoute(me.userId, me.sessionToken, me.user, onNavigateToAuth = {}, viewModel = model)
        }
    }

    /** Scrolls the list to [text], waiting for it to appear. */
    private fun see(text: String) = rule.waitUntil(10_000) {
        // performScrollToNode throws while the text is absent; runCatching turns that into false
        // so waitUntil keeps retrying for up to 10 seconds.
        runCatching { rule.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    private fun credits() = runBlocking { influence.getInfluenceState(me.userId, me.sessionToken).credits }

    @Test
    fun showsLevelCreditsTasksPassAndTopBoard() {
        val state = runBlocking { influence.getInfluenceState(me.userId, me.sessionToken) }
        val board = runBlocking { influence.getInfluenceLeaderboard(me.userId, me.sessionToken) }
        val top = board.leaderboard.first()
        // The expected texts are built from the server's own state and board, so the test holds
        // whatever values the server seeds; pass must be present.
        listOf("Lv.${state.level}", "${state.credits} 积分", "聊天互动 3 次", "本周发布 2 篇内容", state.pass!!.seasonLabel,
            "#1 ${top.name} · Lv.${top.level} · ${top.credits} 积分", "我的排名 #${board.myRank}").forEach(::see)
    }

    @Test
    fun checkInFollowsTheServerAndPaysOnceADay() {
        see("立即签到")
        rule.onNodeWithText("立即签到").performClick()
        see("今日已签到，连续 1 天")
        // One check-in pays 5 to an empty balance, so the server holds exactly 5.
        assertEquals(5, credits())
        see("5 积分")
        // A second check-in on the same day goes straight through the model; the server refuses it
        // and the balance stays 5.
        model.checkIn()
        see("今天已经签到过了")
        assertEquals(5, credits())
        see("5 积分")
    }

    @Test
    fun claimsTaskAndPassRewardsOnce() {
        see("立即签到")
        rule.onNodeWithText("立即签到").performClick()
        // The completed check-in task can now be claimed; its 5 credits bring the total to 10.
        see("领取奖励")
        rule.onNodeWithText("领取奖励").performClick()
        see("任务奖励已到账，获得 5 积分。")
        see("已领取")
        assertEquals(10, credits())
        see("领取 Lv.1 免费")
        // The level 1 free pass reward adds 10 more, giving 20.
        rule.onNodeWithText("领取 Lv.1 免费").performClick()
        see("通行证奖励已领取。")
        assertEquals(20, credits())
        see("20 积分")
        // Both claim buttons are gone, so neither reward can be claimed twice.
        rule.onNodeWithText("领取奖励").assertDoesNotExist()
        rule.onNodeWithText("领取 Lv.1 免费").assertDoesNotExist()
        // Suggested actions put open tasks before claimed ones.
        see("投稿一个 AI 工具（+50 奖励）：当前进度 0/1，任务周期 once。")
        rule.onNodeWithText("每日签到（+5 奖励）：当前进度 1/1，任务周期 daily。").assertDoesNotExist()
    }

    @Test
    fun passRewardWithoutServerLevelKeepsTheUsersLevel() {
        // Setting level 4 gives a known level that differs from the fresh account's.
        val snapshot = runBlocking { influence.getInfluenceState(me.userId, me.sessionToken) }.copy(level = 4)
        // The result passes false and nulls, so it carries no level; the patched state must keep 4
        // and still mark the level 1 free reward as claimed.
        val patched = snapshot.withPassRewardResult(1, "free", InfluenceClaimPassRewardResult(false, null, null, null, null))
        assertEquals(4, patched.level)
        assertEquals("claimed", patched.pass!!.rewards.first { it.level == 1 && it.track == "free" }.status)
    }
}
