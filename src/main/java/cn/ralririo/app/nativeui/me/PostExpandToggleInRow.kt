/*
 * Row-level toggle of the shared expanded-post id. The isExpanded value captured at construction
 * decides whether to clear the id to null or set it to this post's id.
 */
package cn.ralririo.app.nativeui.me

import androidx.compose.runtime.MutableState

import cn.ralririo.app.data.PostSummary

internal class PostExpandToggleInRow(
    private val isExpanded: Boolean,
    private val post: PostSummary,
    private val expandedPostId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        expandedPostId.value = if (isExpanded) null else post.id
    }
}
