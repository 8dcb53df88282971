/*
 * Immutable snapshot of the event detail screen: it starts in a loading state with no event, and
 * holds showcase and leaderboard lists plus optional error and notice text.
 */
package cn.ralririo.app.nativeui.events

import cn.ralririo.app.data.CommunityEvent
import cn.ralririo.app.data.EventLeaderboardEntry
import cn.ralririo.app.data.EventShowcaseItem

data class EventDetailUiState(
    val isLoading: Boolean = true,
    val isJoining: Boolean = false,
    val event: CommunityEvent? = null,
    val showcase: List<EventShowcaseItem> = emptyList(),
    val leaderboard: List<EventLeaderboardEntry> = emptyList(),
    val errorMessage: String? = null,
    val noticeMessage: String? = null
)
