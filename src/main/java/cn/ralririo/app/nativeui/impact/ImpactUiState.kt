/*
 * Holds the whole influence screen state as one immutable value, which the view model replaces
 * with copy for each change.
 */
package cn.ralririo.app.nativeui.impact

import cn.ralririo.app.data.InfluenceLeaderboardUser
import cn.ralririo.app.data.InfluenceStateSnapshot

/**
 * The defaults describe a first, still-loading guest screen; the view model overrides the guest
 * flag and identity at construction.
 */
internal data class ImpactUiState(
    val currentUserId: String? = null,
    val currentSessionToken: String? = null,
    val snapshot: InfluenceStateSnapshot? = null,
    val leaderboardPreview: List<InfluenceLeaderboardUser> = emptyList(),
    val myRank: Int? = null,
    val isGuest: Boolean = true,
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isCheckingIn: Boolean = false,
    val claimingTaskId: String? = null,
    val claimingPassRewardId: String? = null,
    val errorMessage: String? = null,
    val noticeMessage: String? = null,
)
