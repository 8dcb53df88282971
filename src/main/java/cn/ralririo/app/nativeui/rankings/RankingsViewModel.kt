package cn.ralririo.app.nativeui.rankings

import cn.ralririo.app.data.CommunityEvent
import cn.ralririo.app.data.EventLeaderboardEntry
import cn.ralririo.app.data.InfluenceLeaderboardSnapshot
import cn.ralririo.app.data.NativeApiException
import cn.ralririo.app.data.OpenClawHuntLeaderboard

/**
 * Ranks and list order come from the board unchanged; nothing is re-sorted or renumbered here.
 */
private fun buildCreatorEntries(board: OpenClawHuntLeaderboard): List<RankingEntry> {
    return board.leaderboard.map { item ->
        RankingEntry(
            rank = item.rank,
            userName = item.userName,
            rewardTitle = "抓虾成功 ${item.successCount} 次，尝试 ${item.attemptsCount} 次",
            scoreLabel = "猎手积分",
            scoreValue = item.hunterCredits.toString(),
            footer = "失败 ${item.failedCount} 次",
            avatarUrl = item.userAvatar,
            badge = "抓虾实战",
        )
    }
}

private fun buildImpactEntries(board: InfluenceLeaderboardSnapshot): List<RankingEntry> {
    return board.leaderboard.map { item ->
        val badge = if (item.isVerified) "已认证" else null
        RankingEntry(
            rank = item.rank,
            userName = item.name,
            rewardTitle = "Lv.${item.level} · ${if (item.isVerified) "已认证创作者" else "创作者"}",
            scoreLabel = "影响力值",
            scoreValue = item.credits.toString(),
            footer = "总榜前 ${item.rank} 名",
            avatarUrl = item.avatar,
            badge = badge,
        )
    }
}

/**
 * With a null event, every entry gets the generic title and footer. A blank reward shows the event
 * type, and zero or fewer participants shows the in-progress footer.
 */
private fun buildEventEntries(
    event: CommunityEvent?,
    leaderboard: List<EventLeaderboardEntry>,
): List<RankingEntry> {
    return leaderboard.map { entry ->
        RankingEntry(
            rank = entry.rank,
            userName = entry.userName,
            rewardTitle = event?.title?.let { title ->
                "$title · ${event.reward.ifBlank { event.type }}"
            } ?: "活动榜单",
            scoreLabel = "榜单得分",
            scoreValue = entry.score.toString(),
            footer = event?.participants?.takeIf { it > 0 }?.let { "$it 人参与" } ?: "活动进行中",
            avatarUrl = entry.userAvatar,
        )
    }
}

/**
 * Any null message, including one from a NativeApiException, becomes fallback; a non-null message
 * is returned as is, even when blank.
 */
private fun Throwable.asRankingsMessage(fallback: String): String {
    return when (this) {
        is NativeApiException -> message
        else -> message ?: fallback
    } ?: fallback
}
