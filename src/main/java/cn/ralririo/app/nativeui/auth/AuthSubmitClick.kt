package cn.ralririo.app.nativeui.auth

import cn.ralririo.app.data.AuthRepository
import cn.ralririo.app.data.AuthSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click handler for the submit button. It holds the state objects rather than their values, so
 * each click reads whatever the fields contain at that moment.
 */
internal class AuthSubmitClick(
    private val scope: CoroutineScope,
    private val isSubmitting: androidx.compose.runtime.MutableState<Boolean>,
    private val errorMessage: androidx.compose.runtime.MutableState<String?>,
    private val hintMessage: androidx.compose.runtime.MutableState<String?>,
    private val repository: AuthRepository,
    private val authMethod: androidx.compose.runtime.MutableState<AuthMethod>,
    private val phone: androidx.compose.runtime.MutableState<String>,
    private val code: androidx.compose.runtime.MutableState<String>,
    private val requestedOtpPhone: androidx.compose.runtime.MutableState<String>,
    private val requestedOtpAuthMode: androidx.compose.runtime.MutableState<String>,
    private val authMode: androidx.compose.runtime.MutableState<AuthMode>,
    private val account: androidx.compose.runtime.MutableState<String>,
    private val password: androidx.compose.runtime.MutableState<String>,
    private val onAuthSuccess: (AuthSession) -> Unit,
    private val countdownSeconds: androidx.compose.runtime.MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Each call launches a new coroutine and returns at once. Overlapping clicks are not
        // filtered here, and a scope cancellation can stop a submit midway.
        scope.launch {
            SubmitAuthAction(
                isSubmitting,
                errorMessage,
                hintMessage,
                repository,
                authMethod,
                phone,
                code,
                requestedOtpPhone,
                requestedOtpAuthMode,
                authMode,
                account,
                password,
                onAuthSuccess,
                countdownSeconds
            )(this)
        }
    }
}
