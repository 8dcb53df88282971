package cn.ralririo.app.nativeui

import androidx.navigation.NavHostController

/**
 * Binds navigateToAuth to this controller and drawer state as a plain callback.
 */
internal class RankingsDestinationNavigateToAuth(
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
