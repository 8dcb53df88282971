/*
 * Binds a controller and drawer state to navigateToAuth, giving a no-argument function object
 * usable wherever () -> Unit is expected.
 */
package cn.ralririo.app.nativeui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal class NavigateToAuthFromMenu(
    private val navController: NavHostController,
    private val isDrawerOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        navigateToAuth(navController, isDrawerOpen)
    }
}
