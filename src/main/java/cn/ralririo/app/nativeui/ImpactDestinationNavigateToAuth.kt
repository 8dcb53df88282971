package cn.ralririo.app.nativeui

import androidx.navigation.NavHostController

/**
 * No-argument callback that runs navigateToAuth with the controller and drawer state given here.
 */
internal class ImpactDestinationNavigateToAuth(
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
