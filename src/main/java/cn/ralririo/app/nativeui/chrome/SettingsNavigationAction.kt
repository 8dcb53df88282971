/*
 * Turns a destination callback into a no-argument action that always requests
 * AppDestination.Settings.
 */
package cn.ralririo.app.nativeui.chrome

import cn.ralririo.app.nativeui.AppDestination

class SettingsNavigationAction(
    private val onDestinationClick: (AppDestination) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDestinationClick(AppDestination.Settings)
    }
}
