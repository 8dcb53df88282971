/*
 * A no-argument callback holding the nav controller and drawer-open state; invoking it passes
 * both, as stored, to navigateToAuth and nothing more.
 */
package cn.ralririo.app.nativeui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal class NavigateToAuthFromImpact(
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
