/*
 * Holds the nav controller and drawer-open state given at construction and, on each invocation,
 * calls navigateToAuth with exactly those two values.
 */
package cn.ralririo.app.nativeui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal class NavigateToAuthFromNotificationCenter(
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
