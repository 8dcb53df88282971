package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.mutableStateOf

/**
 * Makes a new mode state on every call, starting in LOGIN.
 */
internal object AuthModeState : () -> androidx.compose.runtime.MutableState<AuthMode> {
    override fun invoke(): androidx.compose.runtime.MutableState<AuthMode> {
        return mutableStateOf(AuthMode.LOGIN)
    }
}
