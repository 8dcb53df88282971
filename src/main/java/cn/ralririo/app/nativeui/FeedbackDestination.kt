package cn.ralririo.app.nativeui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.ralririo.app.nativeui.feedback.FeedbackRoute

/**
 * Passes the id and token captured at construction; no session state is read, so the route gets no
 * user name or avatar.
 */
private class FeedbackDestination(
    private val currentUserId: String,
    private val currentSessionToken: String,
    private val navController: NavHostController,
    private val isDrawerOpenState: androidx.compose.runtime.MutableState<Boolean>,
) {
    @Composable
    fun AnimatedContentScope.Content(
        it: NavBackStackEntry,
    ) {
        FeedbackRoute(
            currentUserId = currentUserId,
            sessionToken = currentSessionToken,
            onNavigateToAuth = FeedbackDestinationNavigateToAuth(navController, isDrawerOpenState),
        )
    }
}
