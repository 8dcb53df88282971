/*
 * Packs a nav controller and the drawer-open state into a callback with no arguments; each call
 * forwards them to navigateToAuth unchanged.
 */
package cn.ralririo.app.nativeui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal class NavigateToAuthFromRankings(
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
