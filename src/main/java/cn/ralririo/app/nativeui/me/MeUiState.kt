/*
 * Holds one immutable snapshot of the current user's profile, stats and posts, together with
 * loading flags and messages.
 */
package cn.ralririo.app.nativeui.me

import cn.ralririo.app.data.PostSummary
import cn.ralririo.app.data.PublicUserProfile
import cn.ralririo.app.data.UserProfileStats

/**
 * All defaults together describe a guest with nothing loaded, no posts and no messages.
 */
data class MeUiState(
    val currentUserId: String? = null,
    val profile: PublicUserProfile? = null,
    val stats: UserProfileStats? = null,
    val myPosts: List<PostSummary> = emptyList(),
    val deletingPostIds: Set<String> = emptySet(),
    val isGuest: Boolean = true,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val postManagerErrorMessage: String? = null,
    val noticeMessage: String? = null,
)
