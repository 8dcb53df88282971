package cn.ralririo.app.nativeui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.ralririo.app.nativeui.feedback.FeedbackRoute

/**
 * Passes the id and token only; no session is read, so the route gets no user name or avatar.
 */
@Composable
internal fun feedbackScreen(
    currentUserId: String?,
    currentSessionToken: String?,
    navController: NavHostController,
    setDrawerOpen: (Boolean) -> Unit,
) {
    FeedbackRoute(
        currentUserId = currentUserId,
        sessionToken = currentSessionToken,
        onNavigateToAuth = { navigateToAuth(navController) { setDrawerOpen(false) } },
    )
}
