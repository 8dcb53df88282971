package cn.ralririo.app.nativeui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.nativeui.chat.ChatRoute

/**
 * Holds the user id and token fixed at construction; session state stays live so the name and
 * avatar can change without rebuilding this destination.
 */
private class ChatDestination(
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
        // Name and avatar become empty strings when there is no session or no user.
        ChatRoute(
            currentUserId = currentUserId,
            sessionToken = currentSessionToken,
            userName = currentSessionState.value?.user?.name.orEmpty(),
            userAvatar = currentSessionState.value?.user?.avatarUrl.orEmpty(),
            onNavigateToAuth = ChatDestinationNavigateToAuth(navController, isDrawerOpenState),
        )
    }
}
