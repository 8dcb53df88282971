/*
 * Click handler that sets the show-all-posts flag to true, and repeated calls leave it true.
 */
package cn.ralririo.app.nativeui.me

import androidx.compose.runtime.MutableState

internal class ShowAllPostsAction(
    private val showAllPosts: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAllPosts.value = true
    }
}
