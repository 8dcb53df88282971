/*
 * Turns a submit click into a coroutine that runs the real submission. The class holds the scope,
 * repository, success callback and every shared form state, and is itself a no-argument function,
 * so it can be passed as a click handler. Each invocation launches a separate coroutine in the
 * held scope. Inside it, a fresh SubmitAuthAction is built from these same state objects and run.
 */
package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import cn.ralririo.app.data.AuthRepository
import cn.ralririo.app.data.AuthSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AuthSubmitClick(
    private val scope: CoroutineScope,
    private val isSubmitting: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val hintMessage: MutableState<String?>,
    private val repository: AuthRepository,
    private val authMethod: MutableState<AuthMethod>,
    private val phone: MutableState<String>,
    private val code: MutableState<String>,
    private val requestedOtpPhone: MutableState<String>,
    private val requestedOtpAuthMode: MutableState<String>,
    private val authMode: MutableState<AuthMode>,
    private val account: MutableState<String>,
    private val password: MutableState<String>,
    private val onAuthSuccess: (AuthSession) -> Unit,
    private val countdownSeconds: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // A new action is built on each click from the states' current holders and invoked
            // with the launched coroutine's own scope.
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
