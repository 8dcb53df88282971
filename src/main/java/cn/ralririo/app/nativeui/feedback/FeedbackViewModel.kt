/*
 * Holds the feedback screen's state as one Compose-observed FeedbackUiState, replaced by a copy on
 * every change. It loads, searches, submits and supports public feedback through
 * FeedbackRepository. Input methods only edit the draft or search fields. applySearch and
 * selectStatusFilter commit those fields and call refresh, which loads the list for the current
 * filter and keyword. submitFeedback and toggleSupport need both a non-blank user id and a session
 * token, and they report failures through the state's message fields rather than throwing.
 */
package cn.ralririo.app.nativeui.feedback

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cn.ralririo.app.data.FeedbackRepository
import cn.ralririo.app.data.FeedbackStatusFilter
import cn.ralririo.app.data.FeedbackSubmissionDraft
import cn.ralririo.app.data.NativeApiException
import kotlinx.coroutines.launch

class FeedbackViewModel(
    currentUserId: String? = null,
    currentSessionToken: String? = null,
    private val repository: FeedbackRepository = FeedbackRepository.shared,
) : ViewModel() {
    /**
     * Blank ids and tokens become null, so the sign-in checks below only need null tests; a blank
     * id counts as signed out.
     */
    private val resolvedUserId = currentUserId?.takeIf { it.isNotBlank() }
    private val resolvedSessionToken = currentSessionToken?.takeIf { it.isNotBlank() }

    /**
     * isGuest is true when either value is missing, so an id with a blank token still gives a
     * guest.
     */
    var uiState by mutableStateOf(
        FeedbackUiState(
            currentUserId = resolvedUserId,
            currentSessionToken = resolvedSessionToken,
            isGuest = resolvedUserId == null || resolvedSessionToken == null,
        ),
    )
        private set

    /**
     * The first load starts as soon as the model is built, with the default filter and an empty
     * keyword.
     */
    init {
        refresh()
    }

    fun updateSearchInput(value: String) {
        uiState = uiState.copy(searchInput = value)
    }

    /**
     * Typed locations are cut to 120 characters, while quick sections are applied without a cap.
     */
    fun updateDraftPageSection(value: String) {
        uiState = uiState.copy(
            draftPageSection = value.take(120),
            composerErrorMessage = null,
        )
    }

    fun applyQuickSection(section: String) {
        uiState = uiState.copy(
            draftPageSection = section,
            composerErrorMessage = null,
        )
    }

    fun updateDraftContent(value: String) {
        uiState = uiState.copy(
            draftContent = value.take(FEEDBACK_CONTENT_LIMIT),
            composerErrorMessage = null,
        )
    }

    /**
     * Only the trimmed input becomes the keyword, and submitting the same keyword again still
     * reloads the list.
     */
    fun applySearch() {
        val trimmedSearchInput = uiState.searchInput.trim()
        if (trimmedSearchInput == uiState.searchKeyword) {
            refresh()
            return
        }
        uiState = uiState.copy(searchKeyword = trimmedSearchInput)
        refresh()
    }

    /**
     * Picking the filter that is already active acts as a manual reload.
     */
    fun selectStatusFilter(filter: FeedbackStatusFilter) {
        if (filter == uiState.statusFilter) {
            refresh()
            return
        }
        uiState = uiState.copy(statusFilter = filter)
        refresh()
    }

    fun dismissNotice() {
        uiState = uiState.copy(noticeMessage = null)
    }

    fun showNotice(message: String) {
        uiState = uiState.copy(noticeMessage = message)
    }

    fun clearDraft() {
        uiState = uiState.copy(
            draftPageSection = "",
            draftContent = "",
            composerErrorMessage = null,
        )
    }

    /**
     * Checks run in order: sign-in, then a submission in flight, then a blank location before
     * blank content, so only one validation message shows at a time.
     */
    fun submitFeedback() {
        val userId = resolvedUserId
        val sessionToken = resolvedSessionToken
        if (userId == null || sessionToken == null) {
            uiState = uiState.copy(noticeMessage = "登录后才能提交反馈")
            return
        }
        if (uiState.isSubmitting) return

        val pageSection = uiState.draftPageSection.trim()
        val content = uiState.draftContent.trim()
        val validationMessage = when {
            pageSection.isBlank() -> "请填写问题出现的位置"
            content.isBlank() -> "请先描述问题或改进建议"
            else -> null
        }
        if (validationMessage != null) {
            uiState = uiState.copy(
                composerErrorMessage = validationMessage,
                noticeMessage = null,
            )
            return
        }

        // The trimmed values captured above are the ones sent, not whatever the draft holds once
        // the request runs.
        viewModelScope.launch {
            uiState = uiState.copy(
                isSubmitting = true,
                composerErrorMessage = null,
                errorMessage = null,
                noticeMessage = null,
            )
            runCatching {
                repository.submitFeedback(
                    userId = userId,
                    sessionToken = sessionToken,
                    draft = FeedbackSubmissionDraft(
                        content = content,
                        pageSection = pageSection,
                        pagePath = FEEDBACK_SOURCE_PATH,
                        pageTitle = FEEDBACK_SOURCE_TITLE,
                    ),
                )
            }.onSuccess {
                uiState = uiState.copy(
                    draftPageSection = "",
                    draftContent = "",
                    isSubmitting = false,
                    composerErrorMessage = null,
                    noticeMessage = "反馈已提交，公开广场会同步处理状态。",
                )
                // Reloads so the new entry can appear in the list.
                refresh()
            }.onFailure { error ->
                uiState = uiState.copy(
                    isSubmitting = false,
                    composerErrorMessage = error.asFeedbackUiMessage("提交反馈失败"),
                )
            }
        }
    }

    /**
     * An empty list shows the full loading state and a non-empty one the lighter refreshing state,
     * so existing items stay visible while the list reloads.
     */
    fun refresh() {
        viewModelScope.launch {
            uiState = uiState.copy(
                isLoading = uiState.items.isEmpty(),
                isRefreshing = uiState.items.isNotEmpty(),
                errorMessage = null,
            )
            // Filter and keyword are captured before the request so the reply can be matched
            // against them afterwards.
            val status = uiState.statusFilter
            val keyword = uiState.searchKeyword
            val result = runCatching {
                repository.getPublicFeedbackSubmissions(
                    userId = resolvedUserId,
                    status = status,
                    keyword = keyword,
                )
            }
            // A reply for a filter or keyword that has changed since is dropped: the later load
            // shows its own.
            if (status != uiState.statusFilter || keyword != uiState.searchKeyword) return@launch
            result.onSuccess { feed ->
                uiState = uiState.copy(
                    items = feed.items,
                    isLoading = false,
                    isRefreshing = false,
                    errorMessage = null,
                )
            }.onFailure { error ->
                uiState = uiState.copy(
                    isLoading = false,
                    isRefreshing = false,
                    errorMessage = error.asFeedbackUiMessage("反馈广场加载失败"),
                )
            }
        }
    }

    /**
     * A blank id is ignored silently, before the sign-in check runs.
     */
    fun toggleSupport(submissionId: String) {
        val userId = resolvedUserId
        val sessionToken = resolvedSessionToken
        if (submissionId.isBlank()) return
        if (userId == null || sessionToken == null) {
            uiState = uiState.copy(noticeMessage = "登录后才能支持相同问题")
            return
        }

        viewModelScope.launch {
            // togglingItemId holds a single id, marking the row that is waiting for its reply.
            uiState = uiState.copy(
                togglingItemId = submissionId,
                errorMessage = null,
                noticeMessage = null,
            )
            runCatching {
                repository.toggleSupport(
                    userId = userId,
                    sessionToken = sessionToken,
                    submissionId = submissionId,
                )
            }.onSuccess { result ->
                val updatedItems = uiState.items.map { item ->
                    if (item.id != submissionId) return@map item
                    // Only the matching row takes the server's count and supported flag; if a
                    // reload has removed that id, the result changes nothing.
                    item.copy(
                        supportCount = result.supportCount,
                        viewerSupported = result.viewerSupported,
                    )
                }
                uiState = uiState.copy(
                    items = updatedItems,
                    togglingItemId = null,
                )
            }.onFailure { error ->
                uiState = uiState.copy(
                    togglingItemId = null,
                    errorMessage = error.asFeedbackUiMessage("支持反馈失败"),
                )
            }
        }
    }

    companion object {
        /**
         * Returns a factory that ignores the requested class and always builds a FeedbackViewModel
         * with the shared repository, hence the unchecked cast.
         */
        fun Factory(
            currentUserId: String? = null,
            currentSessionToken: String? = null,
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return FeedbackViewModel(
                        currentUserId = currentUserId,
                        currentSessionToken = currentSessionToken,
                    ) as T
                }
            }
        }
    }
}

/**
 * The error's message is used whenever it is present, for NativeApiException and other errors
 * alike; a null message on either falls back, so an error with no message yields the given
 * fallback text.
 */
private fun Throwable.asFeedbackUiMessage(fallback: String): String {
    return when (this) {
        is NativeApiException -> message
        else -> message ?: fallback
    } ?: fallback
}

/**
 * Drafts are cut to this length as they are typed, so content never exceeds 1000 characters even
 * before trimming.
 */
private const val FEEDBACK_CONTENT_LIMIT = 1000

/**
 * This path and the title below are sent with every submission to mark where it came from.
 */
private const val FEEDBACK_SOURCE_PATH = "app://feedback"

private const val FEEDBACK_SOURCE_TITLE = "反馈建议（Android）"
