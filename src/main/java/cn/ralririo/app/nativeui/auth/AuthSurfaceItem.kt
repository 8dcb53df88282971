package cn.ralririo.app.nativeui.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import cn.ralririo.app.data.AuthRepository
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.nativeui.components.RalriRioSurfaceCard
import kotlinx.coroutines.CoroutineScope

/**
 * Lazy-list item that draws the auth card. It forwards every state object unchanged, so edits made
 * inside the card write directly into the state that the send-code and submit handlers read.
 */
private class AuthSurfaceItem(
    private val account: androidx.compose.runtime.MutableState<String>,
    private val password: androidx.compose.runtime.MutableState<String>,
    private val authMethod: androidx.compose.runtime.MutableState<AuthMethod>,
    private val requestedOtpPhone: androidx.compose.runtime.MutableState<String>,
    private val phone: androidx.compose.runtime.MutableState<String>,
    private val requestedOtpAuthMode: androidx.compose.runtime.MutableState<String>,
    private val code: androidx.compose.runtime.MutableState<String>,
    private val countdownSeconds: androidx.compose.runtime.MutableIntState,
    private val hintMessage: androidx.compose.runtime.MutableState<String?>,
    private val errorMessage: androidx.compose.runtime.MutableState<String?>,
    private val handleSendCode: () -> Unit,
    private val isSendingCode: androidx.compose.runtime.MutableState<Boolean>,
    private val isSubmitting: androidx.compose.runtime.MutableState<Boolean>,
    private val authMode: androidx.compose.runtime.MutableState<AuthMode>,
    private val scope: CoroutineScope,
    private val repository: AuthRepository,
    private val onAuthSuccess: (AuthSession) -> Unit,
) : @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit {
    /**
     * The LazyItemScope receiver arrives as the item parameter and is not used. The card simply
     * fills the item's full width.
     */
    @Composable
    override fun invoke(item: androidx.compose.foundation.lazy.LazyItemScope) {
        RalriRioSurfaceCard(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Everything goes down as MutableState so the card can both read and write it. Sending
            // a code is passed in as a ready callback, while submit gets the scope and repository
            // to build its own.
            AuthCardContent(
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
            )
        }
    }
}
