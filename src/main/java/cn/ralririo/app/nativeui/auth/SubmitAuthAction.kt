/*
 * Validates the form and signs in through AuthRepository, using either phone plus SMS code or
 * account plus password as authMethodState selects. Validation and the network call share one
 * runCatching, so a failed require and a server error reach the same handling. A session goes to
 * onAuthSuccess. Some NativeApiException codes switch the form to another method or mode instead
 * of only showing an error.
 */
package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import cn.ralririo.app.data.AuthRepository
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.NativeApiException
import cn.ralririo.app.data.OTP_CODE_LENGTH
import cn.ralririo.app.data.OTP_PHONE_LENGTH
import cn.ralririo.app.data.isOtpRequestContextCurrent
import cn.ralririo.app.data.normalizeOtpPhoneInput

import kotlinx.coroutines.CoroutineScope

internal class SubmitAuthAction(
  private val isSubmittingState: MutableState<Boolean>,
  private val errorMessageState: MutableState<String?>,
  private val hintMessageState: MutableState<String?>,
  private val repository: AuthRepository,
  private val authMethodState: MutableState<AuthMethod>,
  private val phoneState: MutableState<String>,
  private val codeState: MutableState<String>,
  private val requestedOtpPhoneState: MutableState<String>,
  private val requestedOtpAuthModeState: MutableState<String>,
  private val authModeState: MutableState<AuthMode>,
  private val accountState: MutableState<String>,
  private val passwordState: MutableState<String>,
  private val onAuthSuccess: (AuthSession) -> Unit,
  private val countdownSecondsState: MutableIntState,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    isSubmittingState.value = true
    errorMessageState.value = null
    hintMessageState.value = null
    val result =
      runCatching {
        when (authMethodState.value) {
          AuthMethod.OTP -> {
            val normalizedPhone = normalizeOtpPhoneInput(phoneState.value)
            // Writing the normalized phone back keeps the field equal to what is checked and sent.
            phoneState.value = normalizedPhone
            require(normalizedPhone.length == OTP_PHONE_LENGTH) { "请输入正确的 11 位手机号" }
            require(codeState.value.length == OTP_CODE_LENGTH) { "请输入 6 位验证码" }
            // Rejects a code requested for another phone or auth mode, so loginWithPhoneCode only
            // receives the pair the code was requested for.
            require(
              isOtpRequestContextCurrent(
                requestedOtpPhoneState.value,
                requestedOtpAuthModeState.value,
                normalizedPhone,
                authModeState.value.apiValue,
              ),
            ) {
              "手机号或登录模式已变更，请重新获取验证码"
            }
            repository.loginWithPhoneCode(normalizedPhone, codeState.value, authModeState.value.apiValue)
          }

          AuthMethod.PASSWORD -> {
            require(accountState.value.isNotBlank()) { "请输入手机号或邮箱" }
            require(passwordState.value.isNotBlank()) { "请输入密码" }
            repository.login(accountState.value, passwordState.value)
          }
        }
      }

    result
      .getOrNull()
      ?.let { session ->
        onAuthSuccess(session)
      }

    result.exceptionOrNull()?.let { error ->
      when {
        // An OTP login for an unknown number moves the form to REGISTER and resets the request
        // context, since the existing code was requested in LOGIN mode.
        error is NativeApiException && error.code == "ACCOUNT_NOT_FOUND" &&
          authMethodState.value == AuthMethod.OTP &&
          authModeState.value == AuthMode.LOGIN -> {
            authModeState.value = AuthMode.REGISTER
            invalidateOtpRequestContext(
              requestedOtpPhoneState,
              requestedOtpAuthModeState,
              codeState,
              countdownSecondsState,
              hintMessageState,
              errorMessageState,
              preserveCodeInput = true,
            )
            // Set after invalidateOtpRequestContext, which also receives errorMessageState, so
            // this message is the one left showing.
            errorMessageState.value = "这个手机号还没有注册，已切到注册模式，请重新获取验证码。"
          }

        error is NativeApiException && authMethodState.value == AuthMethod.PASSWORD &&
          error.code == "PASSWORD_LOGIN_UNAVAILABLE" -> {
            // Fall back to SMS login, reusing the account as phone number when it looks like one.
            val fallbackPhone = normalizeOtpPhoneInput(accountState.value)
            authMethodState.value = AuthMethod.OTP
            authModeState.value = AuthMode.LOGIN
            // The account is copied into both phone and account only when its normalized form has
            // exactly OTP_PHONE_LENGTH characters. Otherwise the form still switches to OTP, and
            // an error explains the switch.
            if (fallbackPhone.length == OTP_PHONE_LENGTH) {
              phoneState.value = fallbackPhone
              accountState.value = fallbackPhone
              invalidateOtpRequestContext(requestedOtpPhoneState, requestedOtpAuthModeState, codeState, countdownSecondsState, hintMessageState, errorMessageState, preserveCodeInput = true)
              hintMessageState.value = "这个账号还没设置密码，已切到短信验证码登录。"
              // Cleared last so only the hint remains visible.
              errorMessageState.value = null
            } else {
              errorMessageState.value = "该账号暂未设置登录密码，请改用手机号验证码登录。"
            }
          }

        error is NativeApiException && authMethodState.value == AuthMethod.PASSWORD &&
          error.code == "PASSWORD_RESET_REQUIRED" -> {
            // Same fallback as PASSWORD_LOGIN_UNAVAILABLE, differing only in the texts shown.
            val fallbackPhone = normalizeOtpPhoneInput(accountState.value)
            authMethodState.value = AuthMethod.OTP
            authModeState.value = AuthMode.LOGIN
            if (fallbackPhone.length == OTP_PHONE_LENGTH) {
              phoneState.value = fallbackPhone
              accountState.value = fallbackPhone
              invalidateOtpRequestContext(requestedOtpPhoneState, requestedOtpAuthModeState, codeState, countdownSecondsState, hintMessageState, errorMessageState, preserveCodeInput = true)
              hintMessageState.value = "这个账号的旧密码需要重置，已切到短信验证码登录。"
              errorMessageState.value = null
            } else {
              errorMessageState.value = "该账号密码需要重置，请先使用手机号验证码登录。"
            }
          }

        else -> errorMessageState.value = error.toUiMessage("登录失败")
      }
    }

    // Reached on both success and failure, because runCatching holds the exception.
    isSubmittingState.value = false
  }
}
