package cn.ralririo.app.nativeui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.ralririo.app.data.AuthRepository
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.NativeApiException
import cn.ralririo.app.data.normalizeOtpPhoneInput
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun AuthRoute(
    onAuthSuccess: (AuthSession) -> Unit,
    modifier: Modifier = Modifier,
    repository: AuthRepository = AuthRepository.shared
) {
    var authMethod by rememberSaveable { mutableStateOf(defaultAuthMethod()) }
    var authMode by rememberSaveable { mutableStateOf(defaultAuthMode()) }
    var phone by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    var account by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var isSendingCode by remember { mutableStateOf(false) }
    var isSubmitting by remember { mutableStateOf(false) }
    // Plain remember, so the cooldown is lost on recreation, while the requested phone and mode
    // survive.
    var countdownSeconds by remember { mutableIntStateOf(0) }
    var requestedOtpPhone by rememberSaveable { mutableStateOf("") }
    // Holds authMode.value from the moment of a successful send, so submit can spot a mode switch
    // made after the code went out.
    var requestedOtpAuthMode by rememberSaveable { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var hintMessage by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Ticks the resend countdown down by one second per recomposition key change.
    LaunchedEffect(countdownSeconds) {
        // Each decrement changes the key, which restarts this effect. It stops once the count
        // reaches 0.
        if (countdownSeconds > 0) {
            delay(1000)
            countdownSeconds -= 1
        }
    }

    // A null message from either branch falls back to the given text.
    fun Throwable.toUiMessage(fallback: String): String {
        return when (this) {
            is NativeApiException -> message
            else -> message ?: fallback
        } ?: fallback
    }

    fun invalidateOtpRequestContext(
        message: String? = null,
        resetCountdown: Boolean = false,
    ) {
        // Clearing the requested phone and mode makes the submit check fail until a new code is
        // sent. The countdown keeps running unless asked otherwise, so resending stays throttled.
        requestedOtpPhone = ""
        requestedOtpAuthMode = ""
        code = ""
        if (resetCountdown) {
            countdownSeconds = 0
        }
        hintMessage = message
        errorMessage = null
    }

    // The phone is normalized and written back before the 11-digit check, so the field shows what
    // was validated.
    val handleSendCode: () -> Unit = {
        val normalizedPhone = normalizeOtpPhoneInput(phone)
        phone = normalizedPhone

        if (normalizedPhone.length != 11) {
            errorMessage = "请输入正确的 11 位手机号"
            hintMessage = null
        } else {
            scope.launch {
                isSendingCode = true
                errorMessage = null
                hintMessage = null
                try {
                    // The phone, mode and cooldown are recorded only on success. A failed send
                    // leaves the earlier request context as it was.
                    repository.requestEmailOtp(normalizedPhone).fold(
                        onSuccess = { message ->
                            hintMessage = message
                            requestedOtpPhone = normalizedPhone
                            requestedOtpAuthMode = authMode.value
                            countdownSeconds = EmailOtpCooldownSeconds
                            code = ""
                        },
                        onFailure = { error ->
                            hintMessage = null
                            errorMessage = error.toUiMessage("发送验证码失败")
                        }
                    )
                } finally {
                    // Runs on failure or cancellation too, so the send button cannot stay
                    // disabled.
                    isSendingCode = false
                }
            }
        }
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            AuthRouteHeader(
                authMethod = authMethod,
                authMode = authMode,
                onAuthMethodChanged = {
                    authMethod = it
                    invalidateOtpRequestContext()
                },
                onReset = {
                    phone = ""
                    code = ""
                    account = ""
                    countdownSeconds = 0
                    invalidateOtpRequestContext(
                        resetCountdown = false,
                    )
                    hintMessage = null
                    errorMessage = null
                }
            )
        }

        item {
            AuthRouteForm(
                authMethod = authMethod,
                authMode = authMode,
                account = account,
                password = password,
                phone = phone,
                verificationCode = code,
                requestedOtpPhone = requestedOtpPhone,
                countdownSeconds = countdownSeconds,
                isSendingCode = isSendingCode,
                isSubmitting = isSubmitting,
                hintMessage = hintMessage,
                errorMessage = errorMessage,
                onAccountChanged = { account = it },
                onPasswordChanged = { password = it },
                onPhoneChanged = {
                    phone = it
                    invalidateOtpRequestContext()
                },
                onVerificationCodeChanged = { code = it },
                onModeChanged = {
                    authMode = it
                    invalidateOtpRequestContext()
                },
                onSendCode = handleSendCode,
                onSubmit = {
                    scope.launch {
                        isSubmitting = true
                        errorMessage = null
                        hintMessage = null
                        try {
                            // Password login skips every phone and code check below.
                            val result = if (authMethod == AuthMethod.Password) {
                                repository.passwordLogin(
                                    account = account,
                                    password = password
                                )
                            } else {
                                val normalizedPhone = normalizeOtpPhoneInput(phone)
                                phone = normalizedPhone

                                if (normalizedPhone.length != 11) {
                                    errorMessage = "请输入正确的 11 位手机号"
                                    hintMessage = null
                                    isSubmitting = false
                                    // Returning from launch still runs the finally block below.
                                    return@launch
                                }

                                if (code.isBlank()) {
                                    errorMessage = "请先输入验证码"
                                    hintMessage = null
                                    isSubmitting = false
                                    return@launch
                                }

                                // A code is accepted only while its cooldown is still running and
                                // only for the phone and mode it was requested with. After a
                                // restart the countdown comes back as 0, so this check fails until
                                // a new code is sent.
                                if (countdownSeconds <= 0
                                    || requestedOtpPhone != normalizedPhone
                                    || requestedOtpAuthMode != authMode.value
                                ) {
                                    errorMessage = "请先为当前手机号和验证码用途重新获取验证码"
                                    hintMessage = null
                                    isSubmitting = false
                                    return@launch
                                }

                                repository.otpLogin(
                                    phone = normalizedPhone,
                                    code = code
                                )
                            }

                            // The session goes to onAuthSuccess unchanged. A failure sets only the
                            // error text, leaving the request context and code for a retry.
                            result.fold(
                                onSuccess = onAuthSuccess,
                                onFailure = { error ->
                                    errorMessage = error.toUiMessage("提交失败")
                                }
                            )
                        } finally {
                            isSubmitting = false
                        }
                    }
                }
            )
        }
    }
}
