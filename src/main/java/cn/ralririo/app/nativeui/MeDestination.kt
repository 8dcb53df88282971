package cn.ralririo.app.nativeui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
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
 * currentUserId and currentSessionToken stay fixed once built, while user is re-read from
 * currentSession on each composition.
 */
internal class MeDestination(
    private val currentUserId: String,
    private val currentSessionToken: String,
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
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Reading the state during composition makes this recompose when the session changes; user
        // is null when signed out.
        val session = currentSession.value
        val user = session?.user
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
                navigateToAuth(navController, isDrawerOpen)
            },
            // Logout is only offered while a session exists.
            onLogout = if (currentSession.value != null) {
                {
                    logoutCurrentSession(
                        scope = scope,
                        currentSession = currentSession,
                        sessionStore = sessionStore,
                        isDrawerOpen = isDrawerOpen,
                        authRepository = authRepository,
                        navController = navController,
                    )
                }
            } else {
                null
            },
        )
    }
}
