package cn.ralririo.app.nativeui.me

import androidx.compose.runtime.MutableState

import cn.ralririo.app.data.PostSummary

internal class ToggleShowAllPosts(
    private val posts: List<PostSummary>,
    private val showAllPosts: MutableState<Boolean>,
    private val expandedPostId: MutableState<String?>,
) : () -> Unit {
    /**
     * The flag is flipped before the check, so the check sees the new collapsed value. With posts
     * [a, b, c, d] and d expanded, collapsing clears d, but b would stay.
     */
    override fun invoke() {
        showAllPosts.value = !showAllPosts.value
        // When collapsing, drop the expansion of a post that is no longer among the first three shown.
        if (!showAllPosts.value && expandedPostId.value !in posts.take(3).map(PostSummary::id)) {
            expandedPostId.value = null
        }
    }
}
