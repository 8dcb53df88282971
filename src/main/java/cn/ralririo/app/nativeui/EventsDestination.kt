package cn.ralririo.app.nativeui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.ralririo.app.nativeui.events.EventsRoute

/**
 * The user id and token are fixed when this is built and are not re-read later, so a changed
 * session needs a new instance.
 */
internal class EventsDestination(
    private val currentUserId: String,
    private val currentSessionToken: String,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        EventsRoute(
            currentUserId = currentUserId,
            currentSessionToken = currentSessionToken,
            onEventClick = { eventId ->
                navController.navigate(AppDestination.EventDetail.createRoute(eventId))
            }
        )
    }
}
