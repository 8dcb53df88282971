/*
 * Switches the authentication mode as a no-argument callback over shared Compose state. A
 * different mode is stored first. Then the pending OTP request context is discarded, the error is
 * cleared, and a hint naming the new mode's label is shown.
 */
package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class AuthModeChangeAction(
    private val mode: AuthMode,
    private val authModeState: MutableState<AuthMode>,
    private val requestedOtpPhoneState: MutableState<String>,
    private val requestedOtpAuthModeState: MutableState<String>,
    private val codeState: MutableState<String>,
    private val countdownSecondsState: MutableIntState,
    private val hintMessageState: MutableState<String?>,
    private val errorMessageState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Re-selecting the current mode skips all of this, so it does not trigger a reset or
        // replace the hint.
        if (authModeState.value != mode) {
            authModeState.value = mode
            // A code requested under the previous mode is dropped here, so the user has to request
            // a new one.
            invalidateOtpRequestContext(
                requestedOtpPhoneState,
                requestedOtpAuthModeState,
                codeState,
                countdownSecondsState,
                hintMessageState,
                errorMessageState,
                hintMessage = "已切换到${mode.label}模式，请重新获取验证码。",
                clearError = true
            )
        }
    }
}
