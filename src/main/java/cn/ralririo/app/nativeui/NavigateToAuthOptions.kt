/*
 * Turns on single-top launching, so navigating to the destination already on top adds no
 * duplicate.
 */
package cn.ralririo.app.nativeui

import androidx.navigation.NavOptionsBuilder

private object NavigateToAuthOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}
