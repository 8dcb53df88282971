/*
 * Switches the sign-in method as a no-argument callback that writes into shared Compose state
 * holders. Leaving OTP for another method discards the pending OTP request context and its error,
 * and copies the phone number into the account field if that field is empty. Entering OTP may copy
 * the normalized account value into the phone field. Selecting the method that is already active
 * changes nothing.
 */
package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import cn.ralririo.app.data.OTP_PHONE_LENGTH
import cn.ralririo.app.data.normalizeOtpPhoneInput

internal class AuthMethodChangeAction(
    private val method: AuthMethod,
    private val authMethodState: MutableState<AuthMethod>,
    private val requestedOtpPhoneState: MutableState<String>,
    private val requestedOtpAuthModeState: MutableState<String>,
    private val codeState: MutableState<String>,
    private val countdownSecondsState: MutableIntState,
    private val hintMessageState: MutableState<String?>,
    private val errorMessageState: MutableState<String?>,
    private val accountState: MutableState<String>,
    private val phoneState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // This guard keeps a re-tap on the current method from wiping an entered code or a running
        // countdown.
        if (authMethodState.value != method) {
            authMethodState.value = method
            if (method != AuthMethod.OTP) {
                invalidateOtpRequestContext(
                    requestedOtpPhoneState,
                    requestedOtpAuthModeState,
                    codeState,
                    countdownSecondsState,
                    hintMessageState,
                    errorMessageState,
                    clearError = true
                )
                // The account is filled only when blank, so a value the user already typed is
                // never overwritten.
                if (accountState.value.isBlank()) {
                    accountState.value = phoneState.value
                }
            } else {
                // Prefill the phone field when the account already holds a full 11-digit number.
                val normalizedPhone = normalizeOtpPhoneInput(accountState.value)
                if (normalizedPhone.length == OTP_PHONE_LENGTH) {
                    phoneState.value = normalizedPhone
                }
            }
        }
    }
}
