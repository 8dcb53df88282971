/*
 * Checks InfluenceRepository and the ranking and profile reads against the local API server. The
 * check-in and pass tests each register a new user, whose balance starts at 0. That makes every
 * credits figure the exact sum of that test's rewards. The hunt leaderboard and the profile come
 * from the seed data alone.
 */
package cn.ralririo.app.data

import cn.ralririo.app.StubApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InfluenceRepositoryTest {
    @Before
    fun start() {
        StubApi.ensureStarted()
    }

    @Test
    fun checkInOnceADayAndTaskRewardOnceWhenCompleted() = runBlocking {
        val me = StubApi.register()
        val influence = InfluenceRepository()
        assertFalse(influence.getInfluenceState(me.userId, me.sessionToken).isCheckedInToday)
        val checkIn = influence.checkIn(me.userId, me.sessionToken)
        // The first check-in pays 5 credits and starts a streak of 1 day, so the balance is 5.
        assertEquals(listOf(5, 5, 1), listOf(checkIn.reward, checkIn.credits, checkIn.consecutiveDays))
        // A second check-in on the same day is refused.
        assertEquals("ALREADY_CHECKED_IN", StubApi.failure { influence.checkIn(me.userId, me.sessionToken) }.code)

        // A new user has not met the weekly post task, so its reward cannot be claimed.
        assertEquals("TASK_NOT_COMPLETED", StubApi.failure { influence.claimReward(me.userId, me.sessionToken, "weekly-post") }.code)
        val claim = influence.claimReward(me.userId, me.sessionToken, "daily-checkin")
        // The balance goes from 5 to 10, so the task reward is 5 credits.
        assertEquals(false to 10, claim.alreadyClaimed to claim.credits)
        // A repeated claim reports alreadyClaimed instead of failing.
        assertTrue(influence.claimReward(me.userId, me.sessionToken, "daily-checkin").alreadyClaimed)
        val state = influence.getInfluenceState(me.userId, me.sessionToken)
        assertTrue(state.isCheckedInToday)
        assertEquals("claimed", state.tasks.single { it.id == "daily-checkin" }.status)
    }

    @Test
    fun passRewardOnceWhenReachedAndLeaderboard() = runBlocking {
        val me = StubApi.register()
        val influence = InfluenceRepository()
        // Level 2 is refused for a new user, while level 1 can be claimed at once.
        assertEquals("PASS_LEVEL_NOT_REACHED", StubApi.failure { influence.claimPassReward(me.userId, me.sessionToken, 2, "free") }.code)
        val reward = influence.claimPassReward(me.userId, me.sessionToken, 1, "free")
        assertEquals(false to 10, reward.alreadyClaimed to reward.credits)
        assertEquals("claimed", reward.pass!!.rewards.single { it.level == 1 && it.track == "free" }.status)
        // A repeat claim of level 1, here with an empty track, reports alreadyClaimed instead of
        // failing.
        assertTrue(influence.claimPassReward(me.userId, me.sessionToken, 1, "").alreadyClaimed)

        // With limit 2 only the top two are listed and hasMore is true; the user's own entry and
        // rank come back separately in me.
        val board = influence.getInfluenceLeaderboard(me.userId, me.sessionToken, limit = 2)
        assertEquals(listOf("u-admin", "u-lin"), board.leaderboard.map { it.id })
        assertEquals(me.userId to board.myRank, board.me!!.id to board.me!!.rank)
        assertTrue(board.hasMore)
    }

    @Test
    fun huntLeaderboardAndProfileAreComputedFromTheSeed() = runBlocking {
        val hunt = RankingsRepository().getOpenClawHuntLeaderboard()
        assertEquals(listOf("u-lin", "u-admin", "u-chen"), hunt.leaderboard.map { it.userId })
        // For the first hunter the values are rank 1, 2 successes, 3 attempts and 20 hunter
        // credits.
        assertEquals(listOf(1, 2, 3, 20), hunt.leaderboard[0].let { listOf(it.rank, it.successCount, it.attemptsCount, it.hunterCredits) })

        val snapshot = ProfileRepository().getProfileSnapshot("u-lin")
        assertEquals("林小雨", snapshot.profile.name)
        // The follower, following and post counts are each 2 in the seed data.
        assertEquals(listOf(2, 2, 2), snapshot.stats.let { listOf(it.followersCount, it.followingCount, it.postsCount) })
    }
}
