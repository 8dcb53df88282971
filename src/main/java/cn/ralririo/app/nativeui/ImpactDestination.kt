package cn.ralririo.app.nativeui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.nativeui.impact.ImpactRoute

private class ImpactDestination(
    private val currentUserId: String,
    private val currentSessionToken: String,
    private val currentSessionState: androidx.compose.runtime.MutableState<AuthSession?>,
    private val navController: NavHostController,
    private val isDrawerOpenState: androidx.compose.runtime.MutableState<Boolean>,
) {
    @Composable
    fun AnimatedContentScope.Content(
        it: NavBackStackEntry,
    ) {
        // authUser stays null with no session rather than being defaulted; reading the state here
        // recomposes the route when the session changes.
        ImpactRoute(
            currentUserId = currentUserId,
            sessionToken = currentSessionToken,
            authUser = currentSessionState.value?.user,
            onNavigateToAuth = ImpactDestinationNavigateToAuth(navController, isDrawerOpenState),
        )
    }
}
