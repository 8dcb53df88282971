/*
 * Creates a fresh show-all-posts state that starts false, so not every post is shown at first.
 */
package cn.ralririo.app.nativeui.me

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShowAllPostsInit : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
