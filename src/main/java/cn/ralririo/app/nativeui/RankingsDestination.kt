package cn.ralririo.app.nativeui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.ralririo.app.nativeui.rankings.RankingsRoute

/**
 * Id and token are captured once and passed unchanged; unlike the chat destination, no session
 * state is read here.
 */
private class RankingsDestination(
    private val currentUserId: String,
    private val currentSessionToken: String,
    private val navController: NavHostController,
    private val isDrawerOpenState: androidx.compose.runtime.MutableState<Boolean>,
) {
    @Composable
    fun AnimatedContentScope.Content(
        it: NavBackStackEntry,
    ) {
        RankingsRoute(
            currentUserId = currentUserId,
            sessionToken = currentSessionToken,
            onNavigateToAuth = RankingsDestinationNavigateToAuth(navController, isDrawerOpenState),
        )
    }
}
