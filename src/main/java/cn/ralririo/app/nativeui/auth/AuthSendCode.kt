/*
 * Sends a phone verification code and writes the outcome into shared Compose state that the auth
 * form reads.
 */
package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import cn.ralririo.app.data.AuthRepository

// Requests an SMS code for the phone and, on success, remembers the target and starts the resend countdown.
internal suspend fun sendAuthCode(
    isSendingCode: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    hintMessage: MutableState<String?>,
    repository: AuthRepository,
    normalizedPhone: String,
    authMode: MutableState<AuthMode>,
    requestedOtpPhone: MutableState<String>,
    requestedOtpAuthMode: MutableState<String>,
    countdownSeconds: MutableIntState,
    code: MutableState<String>,
) {
    // Raise the busy flag and clear old messages first, so the form shows only this request's
    // result.
    isSendingCode.value = true
    errorMessage.value = null
    hintMessage.value = null

    runCatching { repository.sendPhoneCode(normalizedPhone, authMode.value.apiValue) }
        .onSuccess { sent ->
            requestedOtpPhone.value = normalizedPhone
            // Stores the mode's API string beside the phone; AuthSubmitClick later hands both to
            // SubmitAuthAction.
            requestedOtpAuthMode.value = authMode.value.apiValue
            // Starts a 60-second resend countdown and clears any code typed for an earlier
            // request.
            countdownSeconds.intValue = 60
            code.value = ""
            hintMessage.value = "验证码已发送，请查收短信。有效期 ${sent.expiresInSeconds} 秒。"
        }
        .onFailure { error ->
            errorMessage.value = error.toUiMessage("验证码发送失败")
        }

    // Runs after either branch, so the busy flag is dropped whether the request succeeded or
    // failed.
    isSendingCode.value = false
}
