/*
 * A preference transform that returns a copy of the current preference with only appearanceStyle
 * replaced by the style captured at construction.
 */
package cn.ralririo.app.nativeui

import cn.ralririo.app.nativeui.theme.RalriRioAppearanceStyle
import cn.ralririo.app.nativeui.theme.RalriRioUiPreference

internal class AppearanceStyleUpdate(
    private val appearanceStyle: RalriRioAppearanceStyle,
) : (RalriRioUiPreference) -> RalriRioUiPreference {
    override fun invoke(current: RalriRioUiPreference): RalriRioUiPreference = current.copy(appearanceStyle = appearanceStyle)
}
