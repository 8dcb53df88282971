package cn.ralririo.app.nativeui.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import cn.ralririo.app.data.AuthRepository
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.nativeui.components.RalriRioSurfaceCard
import kotlinx.coroutines.CoroutineScope

/**
 * Draws the auth card as a lazy-list item. It forwards every state object unchanged, so edits made
 * inside the card write directly into the state that the send-code and submit handlers read.
 */
@Composable
internal fun AuthSurfaceItem(
    account: androidx.compose.runtime.MutableState<String>,
    password: androidx.compose.runtime.MutableState<String>,
    authMethod: androidx.compose.runtime.MutableState<AuthMethod>,
    requestedOtpPhone: androidx.compose.runtime.MutableState<String>,
    phone: androidx.compose.runtime.MutableState<String>,
    requestedOtpAuthMode: androidx.compose.runtime.MutableState<String>,
    code: androidx.compose.runtime.MutableState<String>,
    countdownSeconds: androidx.compose.runtime.MutableIntState,
    hintMessage: androidx.compose.runtime.MutableState<String?>,
    errorMessage: androidx.compose.runtime.MutableState<String?>,
    handleSendCode: () -> Unit,
    isSendingCode: androidx.compose.runtime.MutableState<Boolean>,
    isSubmitting: androidx.compose.runtime.MutableState<Boolean>,
    authMode: androidx.compose.runtime.MutableState<AuthMode>,
    scope: CoroutineScope,
    repository: AuthRepository,
    onAuthSuccess: (AuthSession) -> Unit,
) {
    // The card simply fills the item's full width.
    RalriRioSurfaceCard(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Everything goes down as MutableState so the card can both read and write it. Sending
        // a code is passed in as a ready callback, while submit gets the scope and repository
        // to build its own.
        AuthContentLambda(
            account = account,
            password = password,
            authMethod = authMethod,
            requestedOtpPhone = requestedOtpPhone,
            phone = phone,
            requestedOtpAuthMode = requestedOtpAuthMode,
            code = code,
            countdownSeconds = countdownSeconds,
            hintMessage = hintMessage,
            errorMessage = errorMessage,
            handleSendCode = handleSendCode,
            isSendingCode = isSendingCode,
            isSubmitting = isSubmitting,
            authMode = authMode,
            scope = scope,
            repository = repository,
            onAuthSuccess = onAuthSuccess
        )()
    }
}
