package cn.ralririo.app.nativeui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.nativeui.feed.InspirationFeedRoute

/**
 * The Inspiration destination. Session and launch signal are passed in on each composition, so
 * changes to them recompose the route.
 */
@Composable
internal fun inspirationScreen(
    currentUserId: String?,
    currentSessionToken: String?,
    composerSession: AuthSession?,
    launchSignal: Int,
    navController: NavHostController,
    setDrawerOpen: (Boolean) -> Unit,
) {
    InspirationFeedRoute(
        currentUserId = currentUserId,
        currentSessionToken = currentSessionToken,
        accountDisplayName = composerSession?.user?.name,
        accountAvatarUrl = composerSession?.user?.avatarUrl,
        composerLaunchSignal = launchSignal,
        onOpenPostDetail = PostDetailNavigator(navController),
        onOpenAuth = { navigateToAuth(navController) { setDrawerOpen(false) } },
    )
}
