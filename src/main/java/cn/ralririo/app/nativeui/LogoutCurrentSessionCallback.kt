/*
 * Wraps logoutCurrentSession as a zero-argument callback. The scope, session and drawer state,
 * store, repository and navigation controller are captured once at construction, and every
 * invocation passes all of them on.
 */
package cn.ralririo.app.nativeui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import cn.ralririo.app.data.AuthRepository
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.SessionStore
import kotlinx.coroutines.CoroutineScope

private class LogoutCurrentSessionCallback(
    private val scope: CoroutineScope,
    private val currentSession: MutableState<AuthSession?>,
    private val sessionStore: SessionStore,
    private val isDrawerOpen: MutableState<Boolean>,
    private val authRepository: AuthRepository,
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * The MutableState holders are passed rather than their values, so logoutCurrentSession sees
     * the state as it is at call time.
     */
    override fun invoke() {
        logoutCurrentSession(
            scope = scope,
            currentSession = currentSession,
            sessionStore = sessionStore,
            isDrawerOpen = isDrawerOpen,
            authRepository = authRepository,
            navController = navController,
        )
    }
}
