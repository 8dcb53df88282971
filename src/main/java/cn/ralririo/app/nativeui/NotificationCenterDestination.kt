package cn.ralririo.app.nativeui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.ralririo.app.nativeui.notifications.NotificationCenterRoute

/**
 * The route receives only the id and token; no session is read here.
 */
@Composable
internal fun messageCenterScreen(
    currentUserId: String?,
    currentSessionToken: String?,
    navController: NavHostController,
    setDrawerOpen: (Boolean) -> Unit,
) {
    NotificationCenterRoute(
        currentUserId = currentUserId,
        currentSessionToken = currentSessionToken,
        onOpenAuth = { navigateToAuth(navController) { setDrawerOpen(false) } },
    )
}
