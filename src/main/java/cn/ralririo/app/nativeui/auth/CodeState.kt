package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.mutableStateOf

/**
 * Makes a new, empty code state on every call. It is also emptied after each send.
 */
internal object CodeState : () -> androidx.compose.runtime.MutableState<String> {
    override fun invoke(): androidx.compose.runtime.MutableState<String> {
        return mutableStateOf("")
    }
}
