/*
 * Supplies a fresh Compose string state, starting empty, each time this object is invoked.
 */
package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AccountState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
