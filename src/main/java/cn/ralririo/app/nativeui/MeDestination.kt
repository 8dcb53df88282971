/*
 * Turns the shell's session, preference and navigation handles into the callbacks MeRoute expects.
 * Each menu entry calls navigateToTopLevel with a fixed AppDestination, while a post id becomes a
 * PostDetail route that is navigated to directly. The auth action closes the drawer through
 * setDrawerOpen(false). Logout closes the drawer too, and also hands the session, scope, store and
 * client to logoutCurrentSession, which receives updateSession(null) as its way to clear the
 * shell's session. Because every value is rebuilt on each composition, a new session changes user
 * and the logout callback together.
 */
package cn.ralririo.app.nativeui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.ralririo.app.data.AuthRepository
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.SessionStore
import cn.ralririo.app.nativeui.me.MeRoute
import cn.ralririo.app.nativeui.theme.RalriRioAppearanceStyle
import cn.ralririo.app.nativeui.theme.RalriRioThemeId
import cn.ralririo.app.nativeui.theme.RalriRioUiPreference
import kotlinx.coroutines.CoroutineScope

/**
 * The Me destination. Ids, session and preference come from the shell on each composition, so
 * user is re-read from session whenever it changes.
 */
@Composable
internal fun meScreen(
    currentUserId: String?,
    currentSessionToken: String?,
    session: AuthSession?,
    uiPreference: RalriRioUiPreference,
    onThemeChange: (RalriRioThemeId) -> Unit,
    onAppearanceStyleChange: (RalriRioAppearanceStyle) -> Unit,
    updateSession: (AuthSession?) -> Unit,
    navController: NavHostController,
    setDrawerOpen: (Boolean) -> Unit,
    coroutineScope: CoroutineScope,
    sessionStore: SessionStore,
    apiClient: AuthRepository,
) {
    // user is null when signed out.
    val user = session?.user
    // MeRoute receives only lambdas and never the NavHostController, so every route change it can
    // trigger is decided here.
    MeRoute(
        currentUserId = currentUserId,
        currentSessionToken = currentSessionToken,
        user = user,
        uiPreference = uiPreference,
        onThemeChange = onThemeChange,
        onAppearanceStyleChange = onAppearanceStyleChange,
        onOpenEvents = {
            navigateToTopLevel(navController, AppDestination.Events)
        },
        onOpenMessages = {
            navigateToTopLevel(navController, AppDestination.MessageCenter)
        },
        onOpenFeedback = {
            navigateToTopLevel(navController, AppDestination.Feedback)
        },
        onOpenSettings = {
            navigateToTopLevel(navController, AppDestination.Settings)
        },
        onOpenAbout = {
            navigateToTopLevel(navController, AppDestination.About)
        },
        onOpenRankings = {
            navigateToTopLevel(navController, AppDestination.Rankings)
        },
        onOpenImpact = {
            navigateToTopLevel(navController, AppDestination.Impact)
        },
        onOpenChat = {
            navigateToTopLevel(navController, AppDestination.Chat)
        },
        onOpenPost = { postId ->
            navController.navigate(AppDestination.PostDetail.createRoute(postId))
        },
        onAuthAction = {
            navigateToAuth(navController) { setDrawerOpen(false) }
        },
        // Logout is only offered while a session exists.
        onLogout = if (session != null) {
            {
                // The lambda captures the session from this composition, so a later session change
                // yields a new lambda rather than logging out a stale one.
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
        } else {
            // Passing null instead of a no-op lambda tells MeRoute there is nothing to log out of.
            null
        },
    )
}
