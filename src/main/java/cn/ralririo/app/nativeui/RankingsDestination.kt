package cn.ralririo.app.nativeui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.ralririo.app.nativeui.rankings.RankingsRoute

/**
 * Id and token are passed unchanged; unlike the chat destination, no session is read here.
 */
@Composable
internal fun rankingsScreen(
    currentUserId: String?,
    currentSessionToken: String?,
    navController: NavHostController,
    setDrawerOpen: (Boolean) -> Unit,
) {
    RankingsRoute(
        currentUserId = currentUserId,
        sessionToken = currentSessionToken,
        onNavigateToAuth = { navigateToAuth(navController) { setDrawerOpen(false) } },
    )
}
