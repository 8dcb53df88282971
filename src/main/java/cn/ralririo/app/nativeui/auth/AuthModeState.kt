/*
 * Supplies a fresh Compose state holding an AuthMode, starting at LOGIN, on every invocation.
 */
package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AuthModeState : () -> MutableState<AuthMode> {
    override fun invoke(): MutableState<AuthMode> {
        return mutableStateOf(AuthMode.LOGIN)
    }
}
