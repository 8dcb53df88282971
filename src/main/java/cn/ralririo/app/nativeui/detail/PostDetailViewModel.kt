/*
 * Drives the post detail screen by holding one Compose-observed PostDetailUiState that the UI
 * reads and changes only through the public methods. The post is loaded from PostRepository on
 * creation and again on retry. Likes and comments run in viewModelScope, each setting a busy flag
 * before its repository call and clearing it on success or failure. Failures go to errorMessage,
 * and successful results are merged into whatever post is in state when the call finishes. Liking
 * and commenting both need a non-blank user id and session token.
 */
package cn.ralririo.app.nativeui.detail

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cn.ralririo.app.data.PostRepository
import kotlinx.coroutines.launch

internal class PostDetailViewModel(
    private val postId: String,
    currentUserId: String? = null,
    currentSessionToken: String? = null,
    private val repository: PostRepository = PostRepository.shared
) : ViewModel() {
    /**
     * Blank strings count as missing, so a user id of " " is treated like null both for the login
     * checks and for the repository calls.
     */
    private val resolvedUserId = currentUserId?.takeIf { it.isNotBlank() }
    private val resolvedSessionToken = currentSessionToken?.takeIf { it.isNotBlank() }

    var uiState by mutableStateOf(
        PostDetailUiState(
            resolvedUserId,
            resolvedSessionToken,
            // true when either credential is missing
            resolvedUserId == null || resolvedSessionToken == null
        )
    )
        /**
         * Every change replaces the whole state with a copy, which is what triggers recomposition.
         */
        private set

    init {
        load()
    }

    fun retry() {
        load()
    }

    fun dismissNotice() {
        uiState = uiState.copy(noticeMessage = null)
    }

    /**
     * Input is cut to POST_COMMENT_LIMIT characters, so a longer paste keeps only its first that
     * many. Typing also clears any earlier validation error.
     */
    fun updateCommentInput(value: String) {
        uiState = uiState.copy(
            commentInput = value.take(POST_COMMENT_LIMIT),
            commentErrorMessage = null
        )
    }

    fun likePost() {
        // Does nothing until a post has loaded.
        val post = uiState.post ?: return
        val userId = resolvedUserId
        val sessionToken = resolvedSessionToken
        if (userId == null || sessionToken == null) {
            uiState = uiState.copy(noticeMessage = "登录后才能点赞帖子")
            return
        }
        // Ignores repeated taps while a like request is running.
        if (uiState.isLiking) return
        viewModelScope.launch {
            uiState = uiState.copy(isLiking = true, noticeMessage = null)
            runCatching { repository.likePost(userId, sessionToken, post.id) }
                .onSuccess { result ->
                    val currentPost = uiState.post ?: post
                    // A null like count from the server keeps the old count, while likedByMe
                    // always follows result.liked.
                    uiState = uiState.copy(
                        isLiking = false,
                        post = currentPost.copy(
                            likeCount = result.likes ?: currentPost.likeCount,
                            likedByMe = result.liked
                        ),
                        noticeMessage = if (result.liked) "已点赞这篇帖子" else "已取消点赞"
                    )
                }
                .onFailure { error ->
                    uiState = uiState.copy(
                        isLiking = false,
                        errorMessage = error.asPostDetailUiMessage("点赞失败")
                    )
                }
        }
    }

    fun submitComment() {
        val post = uiState.post ?: return
        val userId = resolvedUserId
        val sessionToken = resolvedSessionToken
        // Trimmed before the blank check and before sending, so "  hi " is sent as "hi".
        val content = uiState.commentInput.trim()
        if (userId == null || sessionToken == null) {
            uiState = uiState.copy(noticeMessage = "登录后才能发表评论")
            return
        }
        if (uiState.isSubmittingComment) return
        if (content.isBlank()) {
            uiState = uiState.copy(commentErrorMessage = "评论内容不能为空")
            return
        }
        viewModelScope.launch {
            uiState = uiState.copy(isSubmittingComment = true, commentErrorMessage = null)
            runCatching { repository.addComment(userId, sessionToken, post.id, content) }
                .onSuccess { result ->
                    val currentPost = uiState.post ?: post
                    // When the server omits the count, it is derived locally, so 4 becomes 5. The
                    // new comment is placed at the front of the list, and the input is cleared
                    // only on success.
                    uiState = uiState.copy(
                        isSubmittingComment = false,
                        commentInput = "",
                        commentErrorMessage = null,
                        noticeMessage = "评论已发送",
                        post = currentPost.copy(
                            commentCount = result.commentCount
                                ?: (currentPost.commentCount + 1),
                            comments = currentPost.comments.prependComment(result.comment)
                        )
                    )
                }
                .onFailure { error ->
                    uiState = uiState.copy(
                        isSubmittingComment = false,
                        errorMessage = error.asPostDetailUiMessage("评论发送失败")
                    )
                }
        }
    }

    /**
     * On failure the post is set to null, so the screen shows the error instead of an old post.
     * The resolved user id is passed, and it is null when signed out.
     */
    private fun load() {
        viewModelScope.launch {
            uiState = uiState.copy(isLoading = true, errorMessage = null)
            runCatching { repository.getPost(postId, resolvedUserId) }
                .onSuccess { post ->
                    uiState = uiState.copy(isLoading = false, post = post, errorMessage = null)
                }
                .onFailure { error ->
                    uiState = uiState.copy(
                        isLoading = false,
                        post = null,
                        errorMessage = error.asPostDetailUiMessage("帖子详情加载失败")
                    )
                }
        }
    }

    companion object {
        /**
         * The returned factory ignores modelClass and always builds a PostDetailViewModel with the
         * default shared repository, so the cast is unchecked.
         */
        fun provideFactory(
            postId: String,
            currentUserId: String? = null,
            currentSessionToken: String? = null
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                PostDetailViewModel(
                    postId = postId,
                    currentUserId = currentUserId,
                    currentSessionToken = currentSessionToken
                ) as T
        }
    }
}
