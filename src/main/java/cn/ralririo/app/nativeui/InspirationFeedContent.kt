package cn.ralririo.app.nativeui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.nativeui.feed.InspirationFeedRoute

/**
 * currentUserId and the token are fixed when this is built. Session and launch signal are read
 * from state during composition, so changes to them recompose the route.
 */
private class InspirationFeedContent(
    private val currentUserId: String,
    private val currentSessionToken: String?,
    private val currentSession: MutableState<AuthSession?>,
    private val inspirationComposerLaunchSignal: MutableState<Int>,
    private val navController: NavHostController,
    private val isDrawerOpen: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        InspirationFeedRoute(
            currentUserId = currentUserId,
            currentSessionToken = currentSessionToken,
            accountDisplayName = currentSession.value?.user?.name,
            accountAvatarUrl = currentSession.value?.user?.avatarUrl,
            composerLaunchSignal = inspirationComposerLaunchSignal.value,
            onOpenPostDetail = PostDetailNavigator(navController),
            onOpenAuth = NavigateToAuthReference(navController, isDrawerOpen),
        )
    }
}
