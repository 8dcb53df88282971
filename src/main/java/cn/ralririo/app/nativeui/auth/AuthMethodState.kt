/*
 * Supplies a fresh Compose state holding an AuthMethod, starting at OTP, on every invocation.
 */
package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AuthMethodState : () -> MutableState<AuthMethod> {
    override fun invoke(): MutableState<AuthMethod> {
        return mutableStateOf(AuthMethod.OTP)
    }
}
