package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.mutableStateOf

/**
 * Makes a new method state on every call, starting with OTP.
 */
internal object AuthMethodState : () -> androidx.compose.runtime.MutableState<AuthMethod> {
    override fun invoke(): androidx.compose.runtime.MutableState<AuthMethod> {
        return mutableStateOf(AuthMethod.OTP)
    }
}
