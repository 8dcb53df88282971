/*
 * Wraps a nav controller and the drawer-open state as a no-argument callback; each call hands
 * both, unchanged, to navigateToAuth.
 */
package cn.ralririo.app.nativeui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal class NavigateToAuthFromChat(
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
