/*
 * Composes the Settings destination from state and callbacks that the caller supplies. Theme and
 * appearance changes pass straight through to SettingsRoute. The sign-in and logout actions are
 * built here from the navigation controller, the drawer and session setters, the store and the
 * repository.
 */
package cn.ralririo.app.nativeui

import androidx.compose.runtime.Composable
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
 * The Settings destination. uiPreference and session come from the shell each time the route
 * composes.
 */
@Composable
internal fun settingsScreen(
    uiPreference: RalriRioUiPreference,
    onThemeChange: (RalriRioThemeId) -> Unit,
    onAppearanceStyleChange: (RalriRioAppearanceStyle) -> Unit,
    session: AuthSession?,
    updateSession: (AuthSession?) -> Unit,
    navController: NavHostController,
    setDrawerOpen: (Boolean) -> Unit,
    coroutineScope: CoroutineScope,
    sessionStore: SessionStore,
    apiClient: AuthRepository,
) {
    // onOpenAuth gives navigateToAuth a lambda that closes the drawer. onLogout is null when there
    // is no session, so SettingsRoute receives no logout action while the user is signed out.
    SettingsRoute(
        accountUser = session?.user,
        uiPreference = uiPreference,
        onThemeChange = onThemeChange,
        onAppearanceStyleChange = onAppearanceStyleChange,
        onOpenAuth = { navigateToAuth(navController) { setDrawerOpen(false) } },
        onLogout = session?.let {
            {
                // This uses the session captured in this composition. Closing the drawer and
                // clearing the session are handed over as lambdas built from setDrawerOpen and
                // updateSession.
                logoutCurrentSession(
                    session = session,
                    scope = coroutineScope,
                    sessionStore = sessionStore,
                    apiClient = apiClient,
                    navController = navController,
                    closeDrawer = { setDrawerOpen(false) },
                    clearSession = { updateSession(null) },
                )
            }
        },
    )
}
