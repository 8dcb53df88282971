/*
 * Click handler bound to one post that passes that post's id to the open callback.
 */
package cn.ralririo.app.nativeui.me

import cn.ralririo.app.data.PostSummary

internal class OpenPostAction(
    private val onOpenPost: (String) -> Unit,
    private val post: PostSummary,
) : () -> Unit {
    override fun invoke() {
        onOpenPost(post.id)
    }
}
