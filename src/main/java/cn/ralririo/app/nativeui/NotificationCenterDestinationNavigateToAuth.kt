package cn.ralririo.app.nativeui

import androidx.navigation.NavHostController

/**
 * Callback form of navigateToAuth, fixed to the controller and drawer state supplied at
 * construction.
 */
internal class NotificationCenterDestinationNavigateToAuth(
    private val navController: NavHostController,
    private val isDrawerOpenState: androidx.compose.runtime.MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        return navigateToAuth(
            navController,
            isDrawerOpenState,
        )
    }
}
