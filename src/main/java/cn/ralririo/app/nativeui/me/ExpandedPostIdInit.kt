/*
 * Creates the expanded-post-id state, starting at null so that no post begins expanded.
 */
package cn.ralririo.app.nativeui.me

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ExpandedPostIdInit : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
