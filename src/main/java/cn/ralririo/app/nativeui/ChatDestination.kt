package cn.ralririo.app.nativeui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.nativeui.chat.ChatRoute

/**
 * The Chat destination. The session is passed in on each composition, so the name and avatar can
 * change without rebuilding the route.
 */
@Composable
internal fun chatScreen(
    currentUserId: String?,
    currentSessionToken: String?,
    session: AuthSession?,
    navController: NavHostController,
    setDrawerOpen: (Boolean) -> Unit,
) {
    // Name and avatar become empty strings when there is no session or no user.
    ChatRoute(
        currentUserId = currentUserId,
        sessionToken = currentSessionToken,
        userName = session?.user?.name.orEmpty(),
        userAvatar = session?.user?.avatarUrl.orEmpty(),
        onNavigateToAuth = { navigateToAuth(navController) { setDrawerOpen(false) } },
    )
}
