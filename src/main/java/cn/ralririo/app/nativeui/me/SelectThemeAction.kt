/*
 * Click handler bound to one theme spec. Invoking it reports only the spec's id, not the whole
 * spec, to the callback.
 */
package cn.ralririo.app.nativeui.me

import cn.ralririo.app.nativeui.theme.RalriRioThemeId
import cn.ralririo.app.nativeui.theme.RalriRioThemeSpec

internal class SelectThemeAction(
    private val callback: (RalriRioThemeId) -> Unit,
    private val theme: RalriRioThemeSpec,
) : () -> Unit {
    override fun invoke() {
        callback(theme.id)
    }
}
