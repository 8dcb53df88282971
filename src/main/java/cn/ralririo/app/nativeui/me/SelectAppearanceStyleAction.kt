/*
 * Click handler bound to one appearance style that hands that style to the change callback each
 * time it is invoked.
 */
package cn.ralririo.app.nativeui.me

import cn.ralririo.app.nativeui.theme.RalriRioAppearanceStyle

internal class SelectAppearanceStyleAction(
    private val callback: (RalriRioAppearanceStyle) -> Unit,
    private val style: RalriRioAppearanceStyle,
) : () -> Unit {
    override fun invoke() {
        callback(style)
    }
}
