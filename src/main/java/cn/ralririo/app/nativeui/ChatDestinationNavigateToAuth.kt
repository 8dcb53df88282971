package cn.ralririo.app.nativeui

import androidx.navigation.NavHostController

/**
 * Adapts navigateToAuth to a no-argument callback bound to this controller and drawer state.
 */
internal class ChatDestinationNavigateToAuth(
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
