/*
 * Drives a sign-in screen that holds form state and sends one-time phone codes. AuthRoute keeps
 * the form fields and the phone and mode a code was requested for in saveable state, and keeps
 * busy flags, messages and the countdown in plain remembered state. It passes these same state
 * objects to AuthRouteItem and AuthSurfaceItem, which read and write them. handleSendCode cleans
 * the phone input and launches sendAuthCode. A positive countdown then decrements once a second.
 */
package cn.ralririo.app.nativeui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.ralririo.app.data.AuthRepository
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.NativeApiException
import cn.ralririo.app.data.OTP_PHONE_LENGTH
import cn.ralririo.app.data.normalizeOtpPhoneInput
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Returns the throwable's message, or the fallback when that message is null, e.g. a plain
 * Throwable without a message yields the fallback.
 */
internal fun Throwable.toUiMessage(fallback: String): String {
    return when (this) {
        is NativeApiException -> message
        else -> message ?: fallback
    } ?: fallback
}

// Clearing the requested phone and mode makes the submit check fail until a new code is sent.
// The countdown goes back to 0, so the new code can be requested at once.
internal fun invalidateOtpRequestContext(
    requestedOtpPhone: MutableState<String>,
    requestedOtpAuthMode: MutableState<String>,
    code: MutableState<String>,
    countdownSeconds: MutableIntState,
    hintMessageState: MutableState<String?>,
    errorMessageState: MutableState<String?>,
    hintMessage: String? = null,
    clearError: Boolean = false,
    preserveCodeInput: Boolean = false,
) {
    requestedOtpPhone.value = ""
    requestedOtpAuthMode.value = ""
    if (!preserveCodeInput) {
        code.value = ""
    }
    countdownSeconds.intValue = 0
    // The hint is always overwritten, so omitting hintMessage clears any previous hint, while the
    // error survives unless clearError is true.
    hintMessageState.value = hintMessage
    if (clearError) {
        errorMessageState.value = null
    }
}

@Composable
fun AuthRoute(
    onAuthSuccess: (AuthSession) -> Unit,
    modifier: Modifier = Modifier,
    repository: AuthRepository = AuthRepository.shared
) {
    // rememberSaveable values survive configuration changes; the plain remember values below do
    // not, so after recreation the countdown restarts at 0 while the requested phone is kept.
    val authMethod = rememberSaveable(init = AuthMethodState)
    val authMode = rememberSaveable(init = AuthModeState)
    val phone = rememberSaveable(init = PhoneState)
    val code = rememberSaveable(init = CodeState)
    val account = rememberSaveable(init = AccountState)
    val password = rememberSaveable(init = PasswordState)
    val isSendingCode = remember { mutableStateOf(false) }
    val isSubmitting = remember { mutableStateOf(false) }
    val countdownSeconds = remember { mutableIntStateOf(0) }
    val requestedOtpPhone = rememberSaveable(init = RequestedOtpPhoneState)
    val requestedOtpAuthMode = rememberSaveable(init = RequestedOtpAuthModeState)
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val hintMessage = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Ticks the resend countdown down by one second per recomposition key change.
    LaunchedEffect(countdownSeconds.intValue) {
        // Each decrement changes the key and relaunches this effect, so 60 reaches 0 after about
        // 60 one-second steps; at 0 the effect does nothing and the chain stops.
        if (countdownSeconds.intValue > 0) {
            delay(1000)
            countdownSeconds.intValue -= 1
        }
    }

    // The cleaned phone is written back into the field, so the user sees the same value that is
    // checked and sent.
    val handleSendCode: () -> Unit = {
        val normalizedPhone = normalizeOtpPhoneInput(phone.value)
        phone.value = normalizedPhone

        if (normalizedPhone.length != OTP_PHONE_LENGTH) {
            // The hint is cleared so that only the validation error is shown.
            errorMessage.value = "请输入正确的 11 位手机号"
            hintMessage.value = null
        } else {
            // The scope is tied to this composable, so a pending send is cancelled if AuthRoute
            // leaves composition.
            scope.launch {
                sendAuthCode(
                    isSendingCode, errorMessage, hintMessage, repository, normalizedPhone,
                    authMode, requestedOtpPhone, requestedOtpAuthMode, countdownSeconds, code,
                )
            }
        }
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            // Content runs with AuthRouteItem as its receiver and shares the state objects created
            // above.
            with(
                AuthRouteItem(
                    authMethod, requestedOtpPhone, requestedOtpAuthMode, code, account, phone,
                    countdownSeconds, hintMessage, errorMessage, authMode,
                )
            ) { Content() }
        }

        // This item alone gets the send handler, busy flags, scope, repository and success
        // callback.
        item {
            AuthSurfaceItem(
                account, password, authMethod, requestedOtpPhone, phone, requestedOtpAuthMode, code,
                countdownSeconds, hintMessage, errorMessage, handleSendCode, isSendingCode,
                isSubmitting, authMode, scope, repository, onAuthSuccess,
            )
        }
    }
}
