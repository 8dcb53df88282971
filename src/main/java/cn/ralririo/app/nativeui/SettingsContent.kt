package cn.ralririo.app.nativeui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.ralririo.app.data.AuthRepository
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.SessionStore
import cn.ralririo.app.nativeui.settings.SettingsRoute
import cn.ralririo.app.nativeui.theme.RalriRioAppearanceStyle
import cn.ralririo.app.nativeui.theme.RalriRioThemeId
import cn.ralririo.app.nativeui.theme.RalriRioUiPreference
import kotlinx.coroutines.CoroutineScope

/**
 * uiPreference is a plain value fixed at construction. currentSession is read from state each time
 * the route composes.
 */
private class SettingsContent(
    private val uiPreference: RalriRioUiPreference,
    private val onThemeChange: (RalriRioThemeId) -> Unit,
    private val onAppearanceStyleChange: (RalriRioAppearanceStyle) -> Unit,
    private val currentSession: MutableState<AuthSession?>,
    private val navController: NavHostController,
    private val isDrawerOpen: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val sessionStore: SessionStore,
    private val authRepository: AuthRepository,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        SettingsRoute(
            accountUser = currentSession.value?.user,
            uiPreference = uiPreference,
            onThemeChange = onThemeChange,
            onAppearanceStyleChange = onAppearanceStyleChange,
            onOpenAuth = NavigateToAuthAction(navController, isDrawerOpen),
            onLogout = currentSession.value?.let {
                LogoutCurrentSessionReference(
                    scope = this.scope,
                    currentSession = currentSession,
                    sessionStore = sessionStore,
                    isDrawerOpen = isDrawerOpen,
                    authRepository = authRepository,
                    navController = navController,
                )
            },
        )
    }
}
