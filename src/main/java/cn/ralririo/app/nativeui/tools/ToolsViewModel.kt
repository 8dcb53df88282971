/*
 * Holds the tools screen's state as one Compose-observed ToolsUiState that every method replaces
 * with a modified copy. refresh fetches the catalog and derives the category list and the visible
 * tools from it. selectCategory and onQueryChange re-filter the already loaded list without a
 * network call. openSubmission checks sign-in, then shows the submission sheet and loads the
 * user's own submissions. updateDraft, editSubmission and cancelEditing shape the draft, and
 * submit sends it as a new submission or as a resubmission depending on editingSubmissionId. Any
 * failure becomes a message through asToolsUiMessage.
 */
package cn.ralririo.app.nativeui.tools

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cn.ralririo.app.data.NativeApiException
import cn.ralririo.app.data.ToolRepository
import cn.ralririo.app.data.ToolSubmission
import cn.ralririo.app.data.ToolSubmissionDraft
import kotlinx.coroutines.launch

/**
 * Loads the catalog on creation. Submission needs both a user id and a session token; blank
 * values count as signed out.
 */
class ToolsViewModel(
    currentUserId: String? = null,
    currentSessionToken: String? = null,
    private val repository: ToolRepository = ToolRepository.shared,
) : ViewModel() {
    /**
     * Blank values become null, so a user id of "  " counts as signed out in isSignedIn and in the
     * early returns of submit and loadSubmissions.
     */
    private val userId = currentUserId?.takeIf { it.isNotBlank() }
    private val sessionToken = currentSessionToken?.takeIf { it.isNotBlank() }
    private val isSignedIn: Boolean get() = userId != null && sessionToken != null

    /**
     * Only this class writes the state, and each change is a whole copy, so Compose sees every
     * update as one new value.
     */
    var uiState by mutableStateOf(ToolsUiState())
        private set

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // The old tools stay visible while loading, and only a previous error is cleared.
            uiState = uiState.copy(isLoading = true, errorMessage = null)
            runCatching { repository.getTools().tools }
                .onSuccess { tools ->
                    val categories = listOf(ALL_TOOL_CATEGORY) + tools.map { it.category }.filter { it.isNotBlank() }.distinct()
                    // A category that is gone after a reload falls back to all.
                    val category = uiState.selectedCategory.takeIf { it in categories } ?: ALL_TOOL_CATEGORY
                    // The visible tools are filtered from the fresh list with the kept query, so a
                    // search typed before the reload still applies.
                    uiState = uiState.copy(
                        tools = tools,
                        categories = categories,
                        selectedCategory = category,
                        visibleTools = filterTools(tools, category, uiState.query),
                        isLoading = false,
                    )
                }
                .onFailure { uiState = uiState.copy(isLoading = false, errorMessage = it.asToolsUiMessage("工具加载失败")) }
        }
    }

    /**
     * The category is not checked against the category list; filtering works on the stored tools.
     */
    fun selectCategory(category: String) {
        uiState = uiState.copy(selectedCategory = category, visibleTools = filterTools(uiState.tools, category, uiState.query))
    }

    fun onQueryChange(query: String) {
        uiState = uiState.copy(query = query, visibleTools = filterTools(uiState.tools, uiState.selectedCategory, query))
    }

    /** Returns false when signed out, so the screen can send the user to Auth instead. */
    fun openSubmission(): Boolean {
        // When signed out the state stays untouched and the caller decides where to go.
        if (!isSignedIn) return false
        uiState = uiState.copy(showSubmission = true)
        // The list is reloaded on every open, so statuses changed since the last open show.
        loadSubmissions()
        return true
    }

    fun closeSubmission() {
        uiState = uiState.copy(showSubmission = false)
    }

    fun updateDraft(draft: ToolSubmissionDraft) {
        uiState = uiState.copy(draft = draft, submitError = null)
    }

    /**
     * Setting editingSubmissionId is what makes the next submit a resubmission of this id.
     */
    fun editSubmission(submission: ToolSubmission) {
        uiState = uiState.copy(
            draft = ToolSubmissionDraft.fromSubmission(submission),
            editingSubmissionId = submission.id,
            submitError = null,
            notice = null,
        )
    }

    fun cancelEditing() {
        // Unlike editSubmission, this leaves any notice in place.
        uiState = uiState.copy(draft = ToolSubmissionDraft("", "", "", "", ""), editingSubmissionId = null, submitError = null)
    }

    /** Sends the draft as it is: the server decides what a valid tool is, and its message shows. */
    fun submit() {
        // Without both credentials the call does nothing, not even setting an error.
        val userId = userId ?: return
        val sessionToken = sessionToken ?: return
        // A second tap while a request is in flight is ignored.
        if (uiState.isSubmitting) return
        // The id and draft are read before the coroutine starts, so the request and the choice of
        // notice use the values from the moment of the tap.
        val editingId = uiState.editingSubmissionId
        val draft = uiState.draft
        viewModelScope.launch {
            uiState = uiState.copy(isSubmitting = true, submitError = null, notice = null)
            runCatching {
                if (editingId == null) {
                    repository.submitTool(userId, sessionToken, draft)
                } else {
                    repository.resubmitToolSubmission(userId, sessionToken, editingId, draft)
                }
            }.onSuccess { result ->
                uiState = uiState.copy(
                    isSubmitting = false,
                    draft = ToolSubmissionDraft("", "", "", "", ""),
                    editingSubmissionId = null,
                    notice = if (editingId == null) "投稿已提交，获得 ${result.rewardCredits} 积分" else "已重新提交，等待审核",
                )
                // The list is reloaded so the new or resubmitted entry shows its server status.
                loadSubmissions()
            }.onFailure {
                // The draft and the editing id are kept, so the user can correct the draft and
                // send it again.
                uiState = uiState.copy(isSubmitting = false, submitError = it.asToolsUiMessage("投稿提交失败"))
            }
        }
    }

    private fun loadSubmissions() {
        // This is only reached from openSubmission or after a successful submit, and both of those
        // require sign-in.
        val userId = userId ?: return
        viewModelScope.launch {
            // A failure goes to notice rather than submitError, so the form stays usable.
            runCatching { repository.getMyToolSubmissions(userId, sessionToken).submissions }
                .onSuccess { uiState = uiState.copy(submissions = it) }
                .onFailure { uiState = uiState.copy(notice = it.asToolsUiMessage("我的投稿加载失败")) }
        }
    }

    companion object {
        fun Factory(
            currentUserId: String? = null,
            currentSessionToken: String? = null,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The modelClass argument is not consulted, and the repository is the default
                // shared one.
                return ToolsViewModel(currentUserId, currentSessionToken) as T
            }
        }
    }
}

/** Server messages show as they are; anything else falls back to the caller's text. */
internal fun Throwable.asToolsUiMessage(fallback: String): String =
    (if (this is NativeApiException) message else null) ?: fallback
