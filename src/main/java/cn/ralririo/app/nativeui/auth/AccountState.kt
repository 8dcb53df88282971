package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.mutableStateOf

/**
 * Makes a new, empty account field state on every call.
 */
internal object AccountState : () -> androidx.compose.runtime.MutableState<String> {
    override fun invoke(): androidx.compose.runtime.MutableState<String> {
        return mutableStateOf("")
    }
}
