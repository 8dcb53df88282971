/*
 * Holds everything the rankings UI reads: session identity, the active category, each board's rows
 * and totals, and loading and error flags. Its defaults describe a guest whose data is still
 * loading.
 */
package cn.ralririo.app.nativeui.rankings

import cn.ralririo.app.data.CommunityEvent

data class RankingsUiState(
    val currentUserId: String? = null,
    val currentSessionToken: String? = null,
    val activeCategory: RankingsCategory = RankingsCategory.Creators,
    val selectedEventId: String = "",
    val events: List<CommunityEvent> = emptyList(),
    val creatorEntries: List<RankingEntry> = emptyList(),
    val eventEntries: List<RankingEntry> = emptyList(),
    val impactEntries: List<RankingEntry> = emptyList(),
    val creatorTotalUsers: Int = 0,
    val impactTotalUsers: Int = 0,
    val myImpactRank: Int? = null,
    val isGuest: Boolean = true,
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isEventLoading: Boolean = false,
    val errorMessage: String? = null,
) {
    /**
     * Resolved on each read, and null when no event has selectedEventId, including the empty
     * default.
     */
    val selectedEvent: CommunityEvent?
        get() = events.firstOrNull { it.id == selectedEventId }
}
