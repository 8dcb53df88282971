/*
 * Holds the state of the signed-in user's own profile screen as one Compose-observable uiState:
 * profile, stats, the user's posts, loading and refreshing flags, and error and notice messages.
 * Creating the model calls refresh. Without a usable user id, refresh marks the screen as a guest;
 * otherwise it fetches the profile snapshot and the user's posts concurrently and merges them into
 * the state. deleteOwnPost needs both a user id and a session token, and it tracks requests in
 * flight in deletingPostIds. The companion Factory builds the model with the shared repositories.
 */
package cn.ralririo.app.nativeui.me

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cn.ralririo.app.data.NativeApiException
import cn.ralririo.app.data.PostRepository
import cn.ralririo.app.data.ProfileRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class MeViewModel(
    private val currentUserId: String? = null,
    private val currentSessionToken: String? = null,
    private val profileRepository: ProfileRepository = ProfileRepository.shared,
    private val postRepository: PostRepository = PostRepository.shared
) : ViewModel() {
    /**
     * A blank id counts the same as null, so an empty or whitespace id gives the guest state and
     * sends no request.
     */
    private val resolvedUserId = currentUserId?.takeIf { it.isNotBlank() }
    private val resolvedSessionToken = currentSessionToken?.takeIf { it.isNotBlank() }

    /**
     * Every update replaces the whole state through copy, so any field not named in a copy keeps
     * its earlier value.
     */
    var uiState by mutableStateOf(
        MeUiState(
            currentUserId = resolvedUserId,
            isGuest = resolvedUserId == null
        )
    )
        private set

    init {
        // Property initializers run in declaration order before init, so the resolved id and
        // uiState already exist when refresh first reads them.
        refresh()
    }

    fun refresh() {
        val targetUserId = resolvedUserId ?: run {
            // The guest path launches no work and clears only flags and messages, so a previously
            // loaded profile or post list stays in the state.
            uiState = uiState.copy(
                isGuest = true,
                isLoading = false,
                isRefreshing = false,
                errorMessage = null,
                postManagerErrorMessage = null,
                noticeMessage = null
            )
            return
        }

        viewModelScope.launch {
            // The first load shows isLoading because profile is still null. A later call with a
            // profile already loaded gives isLoading false and isRefreshing true.
            uiState = uiState.copy(
                isGuest = false,
                isLoading = uiState.profile == null,
                isRefreshing = uiState.profile != null,
                errorMessage = null,
                postManagerErrorMessage = null
            )

            // If either async call throws, coroutineScope cancels the other and rethrows. The
            // failure branch then sets only errorMessage and keeps the last profile and posts.
            runCatching {
                // Profile and posts are fetched in parallel.
                coroutineScope {
                    val snapshotDeferred = async { profileRepository.getProfileSnapshot(targetUserId) }
                    val postsDeferred = async { postRepository.getPosts(authorId = targetUserId).posts }
                    snapshotDeferred.await() to postsDeferred.await()
                }
            }.onSuccess { (snapshot, posts) ->
                uiState = uiState.copy(
                    profile = snapshot.profile,
                    stats = snapshot.stats,
                    myPosts = posts,
                    isGuest = false,
                    isLoading = false,
                    isRefreshing = false,
                    errorMessage = null,
                    postManagerErrorMessage = null
                )
            }.onFailure { error ->
                uiState = uiState.copy(
                    isGuest = false,
                    isLoading = false,
                    isRefreshing = false,
                    errorMessage = when (error) {
                        is NativeApiException -> error.message
                        else -> error.message ?: "资料加载失败"
                    }
                )
            }
        }
    }

    fun deleteOwnPost(postId: String) {
        val userId = resolvedUserId
        val sessionToken = resolvedSessionToken
        if (userId == null || sessionToken == null) {
            uiState = uiState.copy(postManagerErrorMessage = "登录状态已失效，请重新登录")
            return
        }
        // Ignoring ids that are already being deleted means repeated taps on one post send a
        // single request.
        if (postId.isBlank() || uiState.deletingPostIds.contains(postId)) return

        viewModelScope.launch {
            uiState = uiState.copy(
                deletingPostIds = uiState.deletingPostIds + postId,
                postManagerErrorMessage = null,
                noticeMessage = null
            )

            runCatching {
                postRepository.deletePost(userId, sessionToken, postId)
            }.onSuccess {
                // The list is updated locally instead of refetched. postsCount is clamped so a
                // count of 0 stays 0, and stats stays null if it was never loaded.
                val nextPosts = uiState.myPosts.filterNot { it.id == postId }
                val currentStats = uiState.stats
                uiState = uiState.copy(
                    stats = currentStats?.copy(postsCount = (currentStats.postsCount - 1).coerceAtLeast(0)),
                    myPosts = nextPosts,
                    deletingPostIds = uiState.deletingPostIds - postId,
                    noticeMessage = "帖子已删除"
                )
            }.onFailure { error ->
                uiState = uiState.copy(
                    deletingPostIds = uiState.deletingPostIds - postId,
                    postManagerErrorMessage = when (error) {
                        is NativeApiException -> error.message
                        else -> error.message ?: "删帖失败"
                    }
                )
            }
        }
    }

    fun dismissNotice() {
        uiState = uiState.copy(noticeMessage = null)
    }

    companion object {
        fun Factory(
            currentUserId: String? = null,
            currentSessionToken: String? = null
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = MeViewModel(
                currentUserId = currentUserId,
                currentSessionToken = currentSessionToken
            ) as T
        }
    }
}
