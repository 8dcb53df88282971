/*
 * Drives the inspiration feed screen and its post composer through one observable
 * InspirationUiState, which every method replaces with a copy. Feed loads, image uploads and
 * publishing each run as a viewModelScope coroutine that calls PostRepository and writes success
 * or error fields back into the state. Category filtering is done locally on the posts already
 * fetched, while a search or reset fetches again. The composer methods change only the composer
 * fields; publishPost clears the composer and the filters, then reloads the feed. The upload
 * counter is shared across concurrent uploads to decide when the uploading flag drops.
 */
package cn.ralririo.app.nativeui.feed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cn.ralririo.app.data.NativeApiException
import cn.ralririo.app.data.PostRepository
import cn.ralririo.app.data.PostSummary
import cn.ralririo.app.data.matchesCategoryFilter
import cn.ralririo.app.data.normalizeMainCategory
import kotlinx.coroutines.launch

/**
 * Cap on composer images, checked before an upload starts and applied again with take() when
 * results merge.
 */
const val INSPIRATION_COMPOSER_MAX_IMAGES = 6

class InspirationViewModel(
    private val repository: PostRepository = PostRepository.shared,
    private val currentUserId: String? = null,
    private val currentSessionToken: String? = null,
    private val currentUserName: String? = null,
    private val currentUserAvatar: String? = null,
) : ViewModel() {
    /**
     * Compose reads this state directly; only this class can assign it, and every assignment is a
     * full copy so observers see a consistent snapshot.
     */
    var uiState by mutableStateOf(InspirationUiState())
        private set

    init {
        // The initial load runs with an empty post list, so it shows isLoading rather than
        // isRefreshing.
        refresh()
    }

    fun onQueryChange(value: String) {
        // Typing does not search; activeSearchQuery changes only after a fetch succeeds.
        uiState = uiState.copy(inputQuery = value, noticeMessage = null)
    }

    fun selectCategory(value: String) {
        // "全部" is kept as is, and any other value is normalized, so filtering only re-filters the
        // loaded posts without a network call.
        val normalizedCategory = if (value == "全部") "全部" else normalizeMainCategory(value)
        uiState = uiState.copy(
            selectedCategory = normalizedCategory,
            visiblePosts = filterPosts(uiState.posts, normalizedCategory),
        )
    }

    fun submitSearch() {
        // forceRefresh is true only when posts are already shown. On an empty feed it is false, so
        // loadPosts reports isLoading=true and isRefreshing=false.
        loadPosts(searchQuery = uiState.inputQuery.trim(), forceRefresh = uiState.posts.isNotEmpty())
    }

    fun clearFilters() {
        uiState = uiState.copy(
            inputQuery = "",
            activeSearchQuery = "",
            selectedCategory = "全部",
            noticeMessage = null,
        )
        // The filters are reset first so that, when the fetch completes, the posts are filtered by
        // "全部".
        loadPosts(searchQuery = "", forceRefresh = true)
    }

    fun refresh() {
        // Re-runs the last query that loaded successfully, not the unsubmitted text in the input.
        loadPosts(searchQuery = uiState.activeSearchQuery, forceRefresh = uiState.posts.isNotEmpty())
    }

    fun openComposer() {
        // Preference order: the active filter category, then the composer's previous category,
        // which survives dismiss and publish, then the default.
        val preferredCategory = when {
            uiState.selectedCategory != "全部" -> uiState.selectedCategory
            uiState.composerCategory.isNotBlank() -> uiState.composerCategory
            else -> normalizeMainCategory(null)
        }

        uiState = uiState.copy(
            isComposerOpen = true,
            composerCategory = normalizeMainCategory(preferredCategory),
            noticeMessage = null,
            composerErrorMessage = null,
        )
    }

    /**
     * composerCategory is deliberately left as it is, so the next openComposer can reuse it.
     */
    fun dismissComposer() {
        uiState = uiState.copy(
            isComposerOpen = false,
            composerTitle = "",
            composerContent = "",
            composerImageUrls = emptyList(),
            isUploadingImage = false,
            composerErrorMessage = null,
            isPublishing = false,
        )
    }

    fun updateComposerTitle(value: String) {
        uiState = uiState.copy(
            composerTitle = value,
            composerErrorMessage = null,
        )
    }

    fun updateComposerContent(value: String) {
        uiState = uiState.copy(
            composerContent = value,
            composerErrorMessage = null,
        )
    }

    fun updateComposerCategory(value: String) {
        uiState = uiState.copy(
            composerCategory = normalizeMainCategory(value),
            composerErrorMessage = null,
        )
    }

    /**
     * Lets the UI report its own validation errors in the composer.
     */
    fun setComposerErrorMessage(message: String?) {
        uiState = uiState.copy(composerErrorMessage = message)
    }

    /**
     * Removes every entry equal to the URL, and clears any error shown.
     */
    fun removeComposerImage(imageUrl: String) {
        uiState = uiState.copy(
            composerImageUrls = uiState.composerImageUrls.filterNot { it == imageUrl },
            composerErrorMessage = null,
        )
    }

    /**
     * Starts one independent upload per payload. For example, with 5 images attached, picking 3
     * starts all 3, because each check sees 5; the merge then trims the list to 6.
     */
    fun attachComposerImages(files: List<ComposerImagePayload>) =
        files.forEach { uploadComposerImage(it.fileName, it.dataUrl) }

    // Uploads run side by side; isUploadingImage stays set until the last one has finished.
    private var uploadsInFlight = 0

    fun uploadComposerImage(fileName: String, fileData: String) {
        // A blank ID or token counts as missing, which blocks the upload before any network call.
        val userId = currentUserId?.takeIf { it.isNotBlank() }
        val sessionToken = currentSessionToken?.takeIf { it.isNotBlank() }
        if (userId.isNullOrBlank() || sessionToken.isNullOrBlank()) {
            uiState = uiState.copy(composerErrorMessage = "请先登录后上传图片")
            return
        }

        // Counts only uploads that have finished, not ones still running.
        if (uiState.composerImageUrls.size >= INSPIRATION_COMPOSER_MAX_IMAGES) {
            uiState = uiState.copy(composerErrorMessage = "最多上传 $INSPIRATION_COMPOSER_MAX_IMAGES 张图")
            return
        }

        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so the counter changes on one thread.
            uploadsInFlight++
            uiState = uiState.copy(
                isUploadingImage = true,
                composerErrorMessage = null,
            )

            // The flag is derived from the counter. With two uploads running, the first to finish
            // leaves the count at 1 and the flag stays true; the second drops it to false, whether
            // it succeeded or failed.
            runCatching {
                repository.uploadImage(userId, sessionToken, fileData, fileName)
            }.onSuccess { uploaded ->
                uiState = uiState.copy(
                    composerImageUrls = (uiState.composerImageUrls + uploaded.url)
                        .map(String::trim)
                        .filter(String::isNotBlank)
                        .distinct()
                        .take(INSPIRATION_COMPOSER_MAX_IMAGES),
                    isUploadingImage = --uploadsInFlight > 0,
                    composerErrorMessage = null,
                )
            }.onFailure { throwable ->
                uiState = uiState.copy(
                    isUploadingImage = --uploadsInFlight > 0,
                    composerErrorMessage = when (throwable) {
                        is NativeApiException -> throwable.message
                        else -> throwable.message ?: "图片上传失败"
                    },
                )
            }
        }
    }

    /**
     * Checks run in this order: login, then title, then content. Only the first failing check is
     * reported.
     */
    fun publishPost() {
        val userId = currentUserId?.takeIf { it.isNotBlank() }
        val sessionToken = currentSessionToken?.takeIf { it.isNotBlank() }
        if (userId.isNullOrBlank() || sessionToken.isNullOrBlank()) {
            uiState = uiState.copy(composerErrorMessage = "请先登录后发布")
            return
        }

        val title = uiState.composerTitle.trim()
        val content = uiState.composerContent.trim()
        if (title.isBlank()) {
            uiState = uiState.copy(composerErrorMessage = "请先写标题")
            return
        }
        if (content.isBlank()) {
            uiState = uiState.copy(composerErrorMessage = "请先写内容")
            return
        }

        // The normalized category is captured now and later kept as the composer's category after
        // success.
        val category = normalizeMainCategory(uiState.composerCategory)
        // isPublishing is set synchronously, before the coroutine starts, so the UI reflects it at
        // once.
        uiState = uiState.copy(
            isPublishing = true,
            composerErrorMessage = null,
            noticeMessage = null,
        )

        viewModelScope.launch {
            runCatching {
                // The images list is read when the coroutine runs, so it includes any upload
                // finished before that moment.
                repository.createPost(
                    userId = userId,
                    sessionToken = sessionToken,
                    authorName = currentUserName?.takeIf(String::isNotBlank) ?: "赛博创作者",
                    authorAvatar = currentUserAvatar.orEmpty(),
                    title = title,
                    content = content,
                    category = category,
                    images = uiState.composerImageUrls,
                )
            }.onSuccess {
                // Clears the draft and filters but keeps the category for the next post.
                uiState = uiState.copy(
                    inputQuery = "",
                    activeSearchQuery = "",
                    selectedCategory = "全部",
                    noticeMessage = "已发布到灵感中心",
                    isComposerOpen = false,
                    composerTitle = "",
                    composerContent = "",
                    composerCategory = category,
                    composerImageUrls = emptyList(),
                    isUploadingImage = false,
                    composerErrorMessage = null,
                    isPublishing = false,
                )
                // Reloads unfiltered with forceRefresh, so the new post appears in the list.
                loadPosts(searchQuery = "", forceRefresh = true)
            }.onFailure { throwable ->
                uiState = uiState.copy(
                    isPublishing = false,
                    composerErrorMessage = when (throwable) {
                        is NativeApiException -> throwable.message
                        else -> throwable.message ?: "发布失败"
                    },
                )
            }
        }
    }

    /**
     * Each call launches its own fetch, and nothing cancels earlier ones. Whichever finishes last
     * writes the final posts.
     */
    private fun loadPosts(searchQuery: String, forceRefresh: Boolean) {
        viewModelScope.launch {
            uiState = uiState.copy(
                isLoading = uiState.posts.isEmpty(),
                isRefreshing = forceRefresh,
                errorMessage = null,
            )

            runCatching { repository.getPosts(searchQuery) }
                .onSuccess { envelope ->
                    val visiblePosts = filterPosts(envelope.posts, uiState.selectedCategory)
                    // activeSearchQuery is updated only here. After a failure it keeps the
                    // previous successful query, which refresh then retries.
                    uiState = uiState.copy(
                        activeSearchQuery = searchQuery,
                        posts = envelope.posts,
                        visiblePosts = visiblePosts,
                        isLoading = false,
                        isRefreshing = false,
                        errorMessage = null,
                    )
                }
                .onFailure { throwable ->
                    uiState = uiState.copy(
                        isLoading = false,
                        isRefreshing = false,
                        errorMessage = when (throwable) {
                            is NativeApiException -> throwable.message
                            else -> throwable.message ?: "灵感流加载失败"
                        },
                    )
                }
        }
    }

    /**
     * Category matching is delegated to matchesCategoryFilter for each post's category.
     */
    private fun filterPosts(posts: List<PostSummary>, category: String): List<PostSummary> =
        posts.filter { matchesCategoryFilter(it.category, category) }

    companion object {
        /**
         * Builds the view model with the shared repository and the given session values. The
         * ignored modelClass makes the cast unchecked.
         */
        fun Factory(
            currentUserId: String?,
            currentSessionToken: String?,
            currentUserName: String?,
            currentUserAvatar: String?,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                InspirationViewModel(
                    repository = PostRepository.shared,
                    currentUserId = currentUserId,
                    currentSessionToken = currentSessionToken,
                    currentUserName = currentUserName,
                    currentUserAvatar = currentUserAvatar,
                ) as T
        }
    }
}
