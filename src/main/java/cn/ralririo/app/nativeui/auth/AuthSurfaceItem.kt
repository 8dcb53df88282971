package cn.ralririo.app.nativeui.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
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
    account: MutableState<String>,
    password: MutableState<String>,
    authMethod: MutableState<AuthMethod>,
    requestedOtpPhone: MutableState<String>,
    phone: MutableState<String>,
    requestedOtpAuthMode: MutableState<String>,
    code: MutableState<String>,
    countdownSeconds: MutableIntState,
    hintMessage: MutableState<String?>,
    errorMessage: MutableState<String?>,
    handleSendCode: () -> Unit,
    isSendingCode: MutableState<Boolean>,
    isSubmitting: MutableState<Boolean>,
    authMode: MutableState<AuthMode>,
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
        AuthFormContent(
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
