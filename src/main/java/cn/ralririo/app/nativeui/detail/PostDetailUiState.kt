/*
 * Immutable state for a post detail screen, changed through data-class copy rather than mutation.
 */
package cn.ralririo.app.nativeui.detail

import cn.ralririo.app.data.PostDetail

/**
 * Defaults describe a guest with loading in progress and no post, comment text or messages yet.
 */
data class PostDetailUiState(
    val currentUserId: String? = null,
    val currentSessionToken: String? = null,
    val isGuest: Boolean = true,
    val isLoading: Boolean = true,
    val isLiking: Boolean = false,
    val isSubmittingComment: Boolean = false,
    val commentInput: String = "",
    val commentErrorMessage: String? = null,
    val noticeMessage: String? = null,
    val post: PostDetail? = null,
    val errorMessage: String? = null,
)
