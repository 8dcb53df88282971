/*
 * Turns a theme choice into a preference update: each call wraps the theme id in a
 * ThemeIdPreferenceUpdate and passes it to updateUiPreference, together with the held store and
 * the shared preference state.
 */
package cn.ralririo.app.nativeui

import androidx.compose.runtime.MutableState
import cn.ralririo.app.data.UiPreferencesStore
import cn.ralririo.app.nativeui.theme.RalriRioThemeId
import cn.ralririo.app.nativeui.theme.RalriRioUiPreference

private class ThemeChangeHandler(
    private val uiPreferencesStore: UiPreferencesStore,
    private val uiPreference: MutableState<RalriRioUiPreference>,
) : (RalriRioThemeId) -> Unit {
    override fun invoke(themeId: RalriRioThemeId) {
        updateUiPreference(
            uiPreferencesStore = uiPreferencesStore,
            uiPreference = uiPreference,
            update = ThemeIdPreferenceUpdate(themeId),
        )
    }
}
