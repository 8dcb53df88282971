/*
 * A zero-argument callback that calls navigateToAuth with the held navigation controller and
 * drawer-open state each time it runs.
 */
package cn.ralririo.app.nativeui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

private class NavigateToAuthCallback(
    private val navController: NavHostController,
    private val isDrawerOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        navigateToAuth(navController, isDrawerOpen)
    }
}
