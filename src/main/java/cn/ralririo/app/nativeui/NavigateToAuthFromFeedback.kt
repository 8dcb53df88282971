/*
 * Stores a nav controller and the drawer-open state so they can be used as a no-argument callback
 * that forwards both to navigateToAuth.
 */
package cn.ralririo.app.nativeui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal class NavigateToAuthFromFeedback(
    private val navController: NavHostController,
    private val isDrawerOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        navigateToAuth(
            navController,
            isDrawerOpenState,
        )
    }
}
