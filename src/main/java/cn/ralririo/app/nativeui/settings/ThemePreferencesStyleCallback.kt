/*
 * Binds one appearance style to a style-selection callback, making a no-argument action that
 * reports that style.
 */
package cn.ralririo.app.nativeui.settings

import cn.ralririo.app.nativeui.theme.RalriRioAppearanceStyle

internal class ThemePreferencesStyleCallback(
    private val callback: (RalriRioAppearanceStyle) -> Unit,
    private val style: RalriRioAppearanceStyle
) : () -> Unit {
    override fun invoke() {
        callback(
            style
        )
    }
}
