/*
 * Toggles the shared expanded-post id, so only one post is open at a time: it clears the id to
 * null if this post was expanded, and otherwise sets it to this post's id.
 */
package cn.ralririo.app.nativeui.me

import androidx.compose.runtime.MutableState

import cn.ralririo.app.data.PostSummary

internal class PostExpandToggle(
    private val isExpanded: Boolean,
    private val post: PostSummary,
    private val expandedPostId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        expandedPostId.value = if (isExpanded) null else post.id
    }
}
