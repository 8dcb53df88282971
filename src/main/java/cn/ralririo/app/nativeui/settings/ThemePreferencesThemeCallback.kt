package cn.ralririo.app.nativeui.settings

import cn.ralririo.app.nativeui.theme.RalriRioThemeId
import cn.ralririo.app.nativeui.theme.RalriRioThemeSpec

/**
 * Binds one theme. Only its id reaches the callback, never the spec.
 */
internal class ThemePreferencesThemeCallback(
    private val callback: (RalriRioThemeId) -> Unit,
    private val theme: RalriRioThemeSpec
) : Function0<Unit> {
    override fun invoke() {
        this.callback(
            this.theme.id
        )
    }
}
