package cn.ralririo.app.nativeui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

/**
 * Behaves like NavigateToAuthCallback; both call navigateToAuth with the same two arguments.
 */
private class NavigateToAuthAction(
    private val navController: NavHostController,
    private val isDrawerOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        navigateToAuth(navController, isDrawerOpen)
    }
}
