package cn.ralririo.app.nativeui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.ralririo.app.nativeui.events.EventsRoute

/**
 * The Events destination. The user id and token come from the shell on each composition, so a
 * changed session reaches the route.
 */
@Composable
internal fun eventsScreen(
    currentUserId: String?,
    currentSessionToken: String?,
    navController: NavHostController,
) {
    EventsRoute(
        currentUserId = currentUserId,
        currentSessionToken = currentSessionToken,
        onOpenEvent = { eventId ->
            navController.navigate(AppDestination.EventDetail.createRoute(eventId))
        }
    )
}
