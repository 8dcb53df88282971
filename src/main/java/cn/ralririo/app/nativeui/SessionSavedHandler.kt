/*
 * Composes the Auth destination and handles a successful sign-in. The session is normalized,
 * saved, published and has its server UI preferences applied, and then navigation returns to the
 * previous screen or opens the Me tab.
 */
package cn.ralririo.app.nativeui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.SessionStore
import cn.ralririo.app.nativeui.auth.AuthRoute

/**
 * The Auth destination: a successful sign-in goes through SessionSavedHandler.
 */
@Composable
internal fun authScreen(
    sessionStore: SessionStore,
    onApplyServerUiPreference: (String?, String?) -> Unit,
    navController: NavHostController,
    updateSession: (AuthSession?) -> Unit,
) {
    AuthRoute(
        onAuthSuccess = SessionSavedHandler(sessionStore, onApplyServerUiPreference, navController, updateSession),
    )
}

private class SessionSavedHandler(
    private val sessionStore: SessionStore,
    private val onApplyServerUiPreference: (String?, String?) -> Unit,
    private val navController: NavHostController,
    private val updateSession: (AuthSession?) -> Unit,
) : (AuthSession) -> Unit {
    override fun invoke(session: AuthSession) {
        // The user's own id is preferred, but when it is blank the session's userId is kept. For
        // example, a user.id of "" with a userId of "u1" gives "u1".
        val normalizedSession = session.copy(
            userId = session.user.id.ifBlank { session.userId },
        )
        sessionStore.saveSession(normalizedSession)
        updateSession(normalizedSession)
        onApplyServerUiPreference(
            normalizedSession.user.themePreference,
            normalizedSession.user.appearanceStylePreference,
        )
        // popBackStack returns false when nothing was popped, so the Me destination is opened
        // instead.
        if (!navController.popBackStack()) {
            navigateToTopLevel(navController, AppDestination.Me)
        }
    }
}
