package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.mutableStateOf

/**
 * Makes a new, empty password field state on every call.
 */
internal object PasswordState : () -> androidx.compose.runtime.MutableState<String> {
    override fun invoke(): androidx.compose.runtime.MutableState<String> {
        return mutableStateOf("")
    }
}
