package cn.ralririo.app.nativeui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.ralririo.app.nativeui.notifications.NotificationCenterRoute

/**
 * The route receives only the id and token captured at construction; session state is never read
 * here, so session changes do not recompose it.
 */
private class NotificationCenterDestination(
    private val currentUserId: String,
    private val currentSessionToken: String,
    private val navController: NavHostController,
    private val isDrawerOpenState: androidx.compose.runtime.MutableState<Boolean>,
) {
    @Composable
    fun AnimatedContentScope.Content(
        it: NavBackStackEntry,
    ) {
        NotificationCenterRoute(
            currentUserId = currentUserId,
            sessionToken = currentSessionToken,
            onNavigateToAuth = NotificationCenterDestinationNavigateToAuth(navController, isDrawerOpenState),
        )
    }
}
