/*
 * Click handler bound to one post that reports that post's id to the delete callback when invoked.
 */
package cn.ralririo.app.nativeui.me

import cn.ralririo.app.data.PostSummary

internal class DeletePostAction(
    private val onDeletePost: (String) -> Unit,
    private val post: PostSummary,
) : () -> Unit {
    override fun invoke() {
        onDeletePost(post.id)
    }
}
