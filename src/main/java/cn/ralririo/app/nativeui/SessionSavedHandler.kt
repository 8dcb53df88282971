package cn.ralririo.app.nativeui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.SessionStore

private class SessionSavedHandler(
    private val sessionStore: SessionStore,
    private val onApplyServerUiPreference: (String?, String?) -> Unit,
    private val navController: NavHostController,
    private val currentSession: MutableState<AuthSession?>,
) : (AuthSession) -> Unit {
    override fun invoke(session: AuthSession) {
        // Prefers user.id and falls back to the session's userId when it is blank, e.g. user.id ""
        // with userId "42" gives "42".
        val normalizedSession = session.copy(
            userId = session.user.id.ifBlank { session.userId },
        )
        sessionStore.saveSession(normalizedSession)
        currentSession.value = normalizedSession
        onApplyServerUiPreference(
            normalizedSession.user.themePreference,
            normalizedSession.user.appearanceStylePreference,
        )
        // popBackStack returns false when nothing can be popped; Me is then opened as a top-level
        // destination.
        if (!navController.popBackStack()) {
            navController.navigateToTopLevel(AppDestination.Me)
        }
    }
}
