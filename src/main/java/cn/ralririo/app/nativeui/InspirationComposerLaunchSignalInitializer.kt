/*
 * Each call creates a separate Compose integer state starting at zero; no instance is shared
 * between callers.
 */
package cn.ralririo.app.nativeui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object InspirationComposerLaunchSignalInitializer : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> {
        return mutableStateOf(0)
    }
}
