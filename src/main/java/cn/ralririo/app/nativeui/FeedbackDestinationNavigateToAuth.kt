package cn.ralririo.app.nativeui

import androidx.navigation.NavHostController

/**
 * Wraps navigateToAuth so the route can invoke it with no arguments.
 */
internal class FeedbackDestinationNavigateToAuth(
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
