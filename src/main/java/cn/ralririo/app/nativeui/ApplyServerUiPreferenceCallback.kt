/*
 * Adapts applyServerUiPreference to a two-string callback. Each call forwards the theme and
 * appearance-style preference strings together with the held preference state and store.
 */
package cn.ralririo.app.nativeui

import androidx.compose.runtime.MutableState
import cn.ralririo.app.data.UiPreferencesStore
import cn.ralririo.app.nativeui.theme.RalriRioUiPreference

private class ApplyServerUiPreferenceCallback(
    private val uiPreference: MutableState<RalriRioUiPreference>,
    private val uiPreferencesStore: UiPreferencesStore,
) : (String?, String?) -> Unit {
    /**
     * Either string may be null, and it is passed on unchanged.
     */
    override fun invoke(themePreference: String?, appearanceStylePreference: String?) {
        applyServerUiPreference(
            uiPreference = uiPreference,
            uiPreferencesStore = uiPreferencesStore,
            themePreference = themePreference,
            appearanceStylePreference = appearanceStylePreference,
        )
    }
}
