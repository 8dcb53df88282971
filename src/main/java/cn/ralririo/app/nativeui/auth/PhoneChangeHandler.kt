/*
 * Normalizes a typed phone number, stores it, and resets the pending code request when the number
 * no longer matches the one a code was requested for. The comparison uses the normalized value, so
 * input that normalizes to the requested number keeps the request. While no code has been
 * requested, meaning the requested phone is empty, only the phone is updated.
 */
package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import cn.ralririo.app.data.normalizeOtpPhoneInput

internal class PhoneChangeHandler(
  private val requestedOtpPhoneState: MutableState<String>,
  private val phoneState: MutableState<String>,
  private val requestedOtpAuthModeState: MutableState<String>,
  private val codeState: MutableState<String>,
  private val countdownSecondsState: MutableIntState,
  private val hintMessageState: MutableState<String?>,
  private val errorMessageState: MutableState<String?>,
) : (String) -> Unit {
  override fun invoke(value: String) {
    val nextPhone = normalizeOtpPhoneInput(value)
    // A code already requested for a different number is no longer valid.
    val shouldResetCode = requestedOtpPhoneState.value.isNotEmpty() && nextPhone != requestedOtpPhoneState.value
    phoneState.value = nextPhone

    if (shouldResetCode) {
      // Passes all request-related states plus a change hint, with preserveCodeInput = true.
      invalidateOtpRequestContext(
        requestedOtpPhoneState,
        requestedOtpAuthModeState,
        codeState,
        countdownSecondsState,
        hintMessageState,
        errorMessageState,
        hintMessage = "手机号已变更，请重新获取验证码。",
        preserveCodeInput = true,
      )
    }
  }
}
