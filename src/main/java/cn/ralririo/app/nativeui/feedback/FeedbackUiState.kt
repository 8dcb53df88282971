/*
 * Models the feedback screen as one immutable value: the user's id and session token, fetched
 * items with filter and search text, the composer draft, busy flags and messages; changes go
 * through copy.
 */
package cn.ralririo.app.nativeui.feedback

import cn.ralririo.app.data.FeedbackStatusFilter
import cn.ralririo.app.data.PublicFeedbackItem

/**
 * Defaults describe a guest whose empty list is still loading.
 */
data class FeedbackUiState(
    val currentUserId: String? = null,
    val currentSessionToken: String? = null,
    val items: List<PublicFeedbackItem> = emptyList(),
    val statusFilter: FeedbackStatusFilter = FeedbackStatusFilter.ALL,
    val searchInput: String = "",
    val searchKeyword: String = "",
    val draftPageSection: String = "",
    val draftContent: String = "",
    val isGuest: Boolean = true,
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isSubmitting: Boolean = false,
    val togglingItemId: String? = null,
    val composerErrorMessage: String? = null,
    val errorMessage: String? = null,
    val noticeMessage: String? = null,
)
