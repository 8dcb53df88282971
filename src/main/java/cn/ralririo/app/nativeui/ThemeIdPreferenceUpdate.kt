/*
 * A preference transform that returns a copy of the current preference with only themeId replaced
 * by the captured id.
 */
package cn.ralririo.app.nativeui

import cn.ralririo.app.nativeui.theme.RalriRioThemeId
import cn.ralririo.app.nativeui.theme.RalriRioUiPreference

internal class ThemeIdPreferenceUpdate(
    private val themeId: RalriRioThemeId,
) : (RalriRioUiPreference) -> RalriRioUiPreference {
    override fun invoke(current: RalriRioUiPreference): RalriRioUiPreference = current.copy(themeId = themeId)
}
