/*
 * Binds one theme spec to a theme-selection callback as a no-argument action; invoking it passes
 * the spec's id, not the whole spec.
 */
package cn.ralririo.app.nativeui.settings

import cn.ralririo.app.nativeui.theme.RalriRioThemeId
import cn.ralririo.app.nativeui.theme.RalriRioThemeSpec

internal class ThemePreferencesThemeCallback(
    private val callback: (RalriRioThemeId) -> Unit,
    private val theme: RalriRioThemeSpec
) : () -> Unit {
    override fun invoke() {
        callback(
            theme.id
        )
    }
}
