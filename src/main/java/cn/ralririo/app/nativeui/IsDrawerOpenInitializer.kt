/*
 * Each call creates a separate Compose boolean state that starts false; callers never share one
 * instance.
 */
package cn.ralririo.app.nativeui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object IsDrawerOpenInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
