/*
 * Holds the immutable screen state for the inspiration feed: the search text, the category filter,
 * the loaded and filtered posts, load and error flags, and the post composer's draft fields. Each
 * change produces a new copy of this state.
 */
package cn.ralririo.app.nativeui.feed

import cn.ralririo.app.data.PostSummary
import cn.ralririo.app.data.mainCategories
import cn.ralririo.app.data.normalizeMainCategory

/**
 * Defaults describe a first load in progress with no filter; "全部" is the category value that
 * selects no specific category.
 */
data class InspirationUiState(
    val inputQuery: String = "",
    val activeSearchQuery: String = "",
    val selectedCategory: String = "全部",
    val categories: List<String> = mainCategories,
    val posts: List<PostSummary> = emptyList(),
    val visiblePosts: List<PostSummary> = emptyList(),
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val noticeMessage: String? = null,
    val isComposerOpen: Boolean = false,
    val composerTitle: String = "",
    val composerContent: String = "",
    val composerCategory: String = normalizeMainCategory(null),
    val composerImageUrls: List<String> = emptyList(),
    val isUploadingImage: Boolean = false,
    val composerErrorMessage: String? = null,
    val isPublishing: Boolean = false,
)
